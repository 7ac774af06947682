/*
 * Models one ad of a VAST document as either an inline ad or a wrapper, and parses an Ad element
 * into whichever form it holds. AdEntry is the mutable step between XML (or an existing ad) and
 * the immutable result: it keeps a builder for the InLine or Wrapper child, and toAd builds the ad
 * once parsing or copying is done. Vast uses AdEntry both when reading XML and when rebuilding its
 * ad list after wrappers are unwrapped.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface Ad2 {

    boolean isWrapper();

    @NonNull
    List<Ad2> unwrap();

    @NonNull
    Collection<MediaFile> getMediaFiles();

    @NonNull
    List<Companion> getCompanions();

    boolean isSkipped();


    /**
     * Holds at most one pending builder of each kind, and which of the two is set decides what
     * toAd produces.
     */
    class AdEntry {

        @Nullable
        private WrapperAd.WrapperAdBuilder wrapper;

        @Nullable
        VastInline.InlineBuilder inLine;

        /**
         * An ad that is neither VastInline nor WrapperAd leaves both builders null, so toAd later
         * yields null and the ad is dropped.
         */
        AdEntry(@NonNull final Ad2 ad) {
            if (ad instanceof VastInline) {

                final VastInline inline = (VastInline) ad;
                this.inLine = new VastInline.InlineBuilder(inline);
            } else if (ad instanceof WrapperAd) {

                wrapper = ((WrapperAd) ad).toBuilder();
            }
        }

        AdEntry(@NonNull final XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Ad");

            final String adId = parser.getAttributeValue(null, "id");
            final Integer sequence = XmlAttributes.getIntegerAttribute(parser, "sequence");

            // Reads children until the Ad end tag. Each child builder, and skip, must consume its
            // element up to its own end tag, or this loop would stop early at a nested end tag.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                // Tag names match case-insensitively. A later InLine or Wrapper child replaces an
                // earlier one of the same kind, and the Ad's id and sequence are copied onto it.
                if ("InLine".equalsIgnoreCase(name)) {
                    inLine = new VastInline.InlineBuilder(parser)
                            .setId(adId)
                            .setSequence(sequence);
                } else if ("Wrapper".equalsIgnoreCase(name)) {
                    wrapper = new WrapperAd.WrapperAdBuilder(parser)
                            .setId(adId)
                            .setSequence(sequence);
                } else {
                    XmlAttributes.skip(parser);
                }
            }
        }

        @Nullable
        final Ad2 toAd() {

            // An Ad holding both an InLine and a Wrapper is rejected rather than having one of
            // them picked.
            if (inLine != null && wrapper != null) {
                return null;
            }

            if (inLine != null) {
                return inLine.build();
            }

            if (wrapper != null) {
                return wrapper.build();
            }

            return null;
        }
    }
}
