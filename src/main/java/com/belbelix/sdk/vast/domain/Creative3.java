/*
 * Defines the shared view of a creative (its media files and companions) and a builder that holds
 * one creative before it is built. The builder keeps at most one linear builder and one
 * companion-ads builder. It is filled either from a built Linear or CompanionAds, or from a
 * Creative element read off an XmlPullParser.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface Creative3 {

    @NonNull
    List<MediaFile> getMediaFiles();

    @NonNull
    List<Companion> getCompanions();

    /**
     * Both fields can be set when parsed from XML; VastInline's builder drops such a creative when
     * it builds the list.
     */
    class CreativeBuilder {

        @Nullable
        CompanionAds.CompanionAdsBuilder companionAds;

        @Nullable
        Linear.LinearBuilder linear;

        /**
         * A creative that is neither Linear nor CompanionAds leaves both fields null.
         */
        CreativeBuilder(@NonNull Creative3 creative) {
            if (creative instanceof Linear) {
                linear = ((Linear) creative).asBuilder();
            } else if (creative instanceof CompanionAds) {
                companionAds = ((CompanionAds) creative).toBuilder();
            }
        }

        /**
         * The parser must sit on a Creative start tag. Each child must be consumed by a nested
         * builder or skipped, so the next END_TAG seen is the Creative's own. The id, sequence and
         * adID attributes are read once here and handed to whichever child builder is made:
         * sequence goes through setSize and adID through setContentType.
         */
        CreativeBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creative");

            String id = parser.getAttributeValue(null, "id");
            Integer sequence = XmlAttributes.readInteger(parser, "sequence");
            String contentType = parser.getAttributeValue(null, "adID");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                // A second Linear child replaces the first builder, and the same holds for a
                // second CompanionAds below.
                if ("Linear".equalsIgnoreCase(name)) {
                    linear = new Linear.LinearBuilder(parser)
                            .setCreativeId(id)
                            .setContentType(contentType)
                            .setSize(sequence);
                    continue;
                }

                if ("CompanionAds".equalsIgnoreCase(name)) {
                    companionAds = new CompanionAds.CompanionAdsBuilder(parser)
                            .setCreativeId(id)
                            .setContentType(contentType)
                            .setSize(sequence);
                    continue;
                }

                XmlAttributes.skip(parser);
            }
        }
    }
}
