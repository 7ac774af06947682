/*
 * Represents a Wrapper ad that points to another VAST document through VASTAdTagURI, plus the
 * builder that parses a Wrapper element or copies a built wrapper. unwrap loads the referenced
 * document, fires VAST error codes on load failures or an empty response, and passes this wrapper
 * to each inline ad's mergeFrom before returning the resulting ads. The builder handles AdSystem,
 * Error and Impression through parseCommonElement and reads the tag URI and creatives itself.
 * Media files and companions are not supported on a wrapper and throw.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class WrapperAd extends BaseAd {

  @NonNull
  final String vastAdTagUri;
  @NonNull
  final List<Creative> creatives;

  @Override
  @NonNull
  public List<Ad2> unwrap() {
    List<Ad2> ads;

    Vast vast = null;

    try {
      vast = Vast.load(vastAdTagUri);
    } catch (VastParseException e) {
      VASTLog.e("Failed to parse VAST XML", e);

      /* 100 - XML parsing error. */
      if (error != null) {
        error.fireError(100);
      }

    } catch (IOException e) {
      VASTLog.e("Failed to follow VAST redirect <" + vastAdTagUri + ">", e);

      /* 301 - Timeout of VAST URI provided in Wrapper element. */
      if (error != null) {
        error.fireError(301);
      }
    }

    if (vast == null) {
      ads = Collections.emptyList();
    } else {
      // A response with no ads but with an Error fires 303. With no ads and no Error, the else
      // branch also ends with an empty list.
      if (vast.ads.isEmpty() && vast.error != null) {
        /* Vast Response is valid but with no Ads: 303 - No ads VAST response after one or more Wrappers. */
        vast.error.fireError(303);
        ads = Collections.emptyList();
      } else {
        ads = new ArrayList<>(vast.ads.size());

        if (!vast.ads.isEmpty()) {
          for (final Ad2 ad : vast.ads) {

            // Only entries with an inline part are merged with this wrapper; other entries are
            // converted by toAd unchanged.
            final AdEntry entry = new AdEntry(ad);
            if (entry.inLine != null) {
              entry.inLine.mergeFrom(this);
            }

            ads.add(entry.toAd());
          }
        }
      }
    }

    return ads;
  }

  private WrapperAd(@Nullable final String id,
                    @Nullable final Integer sequence,
                    @NonNull final AdSystem adSystem,
                    @Nullable final Error error,
                    @NonNull final List<Impression> impressions,
                    @NonNull final String vastAdTagUri,
                    @NonNull final List<Creative> creatives) {
    super(id, sequence, adSystem, error, impressions);
    this.vastAdTagUri = vastAdTagUri;
    this.creatives = Collections.unmodifiableList(creatives);
  }

  @Override
  public boolean isWrapper() {
    return true;
  }

  @Override
  @NonNull
  public Collection<MediaFile> getMediaFiles() {
    // A wrapper holds no media files of its own, so callers must unwrap first.
    throw new UnsupportedOperationException();
  }

  @Override
  @NonNull
  public List<Companion> getCompanions() {
    throw new UnsupportedOperationException();
  }

  @NonNull
  public WrapperAdBuilder toBuilder() {
    return new WrapperAdBuilder(this);
  }

  static class WrapperAdBuilder extends BaseAd.BaseAdBuilder<WrapperAdBuilder, WrapperAd> {
    @Nullable
    private String vastAdTagUri;
    @Nullable
    private CreativeList.CreativesBuilder creativesBuilder;

    @NonNull
    @Override
    final WrapperAdBuilder self() {
      return this;
    }

    @Nullable
    @Override
    protected final WrapperAd buildAd(@Nullable final String id,
                                      @Nullable final Integer sequence,
                                      @NonNull final AdSystem adSystem,
                                      @Nullable final Error error,
                                      @NonNull final List<Impression> impressions) {

      // Without a VASTAdTagURI no wrapper is built, and BaseAdBuilder.build passes on this null.
      if (vastAdTagUri == null) {
        return null;
      }

      // A wrapper without a Creatives element gets an empty creative list.
      if (creativesBuilder == null) {
        creativesBuilder = new CreativeList.CreativesBuilder();
      }

      return new WrapperAd(id,
          sequence,
          adSystem,
          error,
          impressions,
          vastAdTagUri,
          creativesBuilder.build());
    }

    /**
     * The base builder copies the common fields, then the creatives and tag URI are copied for
     * editing.
     */
    WrapperAdBuilder(@NonNull final WrapperAd ad) {
      super(ad);
      creativesBuilder = new CreativeList.CreativesBuilder(ad.creatives);
      vastAdTagUri = ad.vastAdTagUri;
    }

    WrapperAdBuilder(@NonNull final XmlPullParser parser)
        throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Wrapper");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        // Common elements are tried first; parseCommonElement has already consumed them when it
        // returns true.
        if (parseCommonElement(parser)) {
          continue;
        }

        final String name = parser.getName();

        if ("VASTAdTagURI".equalsIgnoreCase(name)) {
          // The tag URI text is trimmed because whitespace around the text content would otherwise
          // be part of the URL.
          vastAdTagUri = XmlAttributes.readText(parser, name);
          if (vastAdTagUri != null) {
            vastAdTagUri = vastAdTagUri.trim();
          }
        } else if ("Creatives".equalsIgnoreCase(name)) {
          creativesBuilder = new CreativeList.CreativesBuilder(parser);
        } else {
          XmlAttributes.skip(parser);
        }
      }
    }
  }
}
