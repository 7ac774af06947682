/*
 * Marker type for a built creative, with a builder that reads one Creative element from a pull
 * parser or copies a built creative. The builder holds at most a linear builder and a
 * companion-ads builder; CreativesBuilder later decides which of them becomes the creative.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface Creative {

  class CreativeBuilder {
    @Nullable
    LinearCreative.LinearCreativeBuilder linearBuilder;
    @Nullable
    CompanionAds.CompanionAdsBuilder companionBuilder;

    CreativeBuilder(@NonNull final XmlPullParser parser)
        throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Creative");

      // These attributes are read from the Creative start tag before the loop advances the parser.
      // Each child builder gets the id, the adID value through setContentType and the sequence
      // through setSize.
      final String id = parser.getAttributeValue(null, "id");
      final Integer sequence = XmlAttributes.readIntegerAttribute(parser, "sequence");
      final String contentType = parser.getAttributeValue(null, "adID");

      // The loop stops at this Creative's end tag because each child element is consumed fully by
      // its sub-builder or by skip; a repeated Linear or CompanionAds element replaces the earlier
      // builder.
      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();

        if ("Linear".equalsIgnoreCase(name)) {
          linearBuilder = new LinearCreative.LinearCreativeBuilder(parser)
              .setCreativeId(id)
              .setContentType(contentType)
              .setSize(sequence);
        } else if ("CompanionAds".equalsIgnoreCase(name)) {
          companionBuilder = new CompanionAds.CompanionAdsBuilder(parser)
              .setCreativeId(id)
              .setContentType(contentType)
              .setSize(sequence);
        } else {
          XmlAttributes.skip(parser);
        }
      }
    }

    /**
     * Creatives that are neither LinearCreative nor CompanionAds leave both builders null, so
     * CreativesBuilder.build produces nothing for them.
     */
    CreativeBuilder(@NonNull final Creative creative) {
      if (creative instanceof LinearCreative) {
        linearBuilder = new LinearCreative.LinearCreativeBuilder((LinearCreative) creative);
      } else if (creative instanceof CompanionAds) {
        companionBuilder = ((CompanionAds) creative).toBuilder();
      }
    }
  }
}
