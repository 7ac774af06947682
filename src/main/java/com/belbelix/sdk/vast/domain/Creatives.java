/*
 * Turns built creatives into builders and back, and attaches a parent ad to built creatives. The
 * inline ad's constructor calls attachParent with itself. The builder collects one CreativeBuilder
 * per Creative child, so the inline builder can merge wrapper data into them and build them later.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class Creatives {

    @NonNull
    static List<Creative3> attachParent(@NonNull List<Creative3> creatives, @NonNull VastInline vastInline) {
        // Each Linear is rebuilt through its builder with parent set to the given ad, and each
        // CompanionAds with extras set to it. Any other creative type, or any build that returns
        // null, is left out, so the result can be shorter than the input.
        List<Creative3> creatives2 = new ArrayList<>(creatives.size());

        for (Creative3 creative : creatives) {
            Creative3 entity = null;

            if (creative instanceof Linear) {
                Linear.LinearBuilder linearBuilder = ((Linear) creative).asBuilder();
                linearBuilder.parent = vastInline;

                entity = (Creative3) linearBuilder.build();
            } else if (creative instanceof CompanionAds) {
                CompanionAds.CompanionAdsBuilder adsBuilder = ((CompanionAds) creative).toBuilder();
                adsBuilder.extras = vastInline;

                entity = (Creative3) adsBuilder.build();
            }

            if (entity != null) {
                creatives2.add(entity);
            }
        }

        return creatives2;
    }

    static class CreativesBuilder {

        /**
         * Stays null when parsed XML holds no Creative child; the copy constructor always sets it,
         * possibly to an empty list.
         */
        @Nullable
        List<Creative3.CreativeBuilder> creativeBuilders;

        CreativesBuilder(@NonNull List<Creative3> creatives) {
            creativeBuilders = new ArrayList<>(creatives.size());

            for (Creative3 creative : creatives) {
                creativeBuilders.add(new Creative3.CreativeBuilder(creative));
            }
        }

        /**
         * Non-Creative children are skipped, and the list is created on the first Creative found.
         */
        CreativesBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creatives");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if ("Creative".equalsIgnoreCase(parser.getName())) {
                    if (creativeBuilders == null) {
                        creativeBuilders = new ArrayList<>();
                    }

                    creativeBuilders.add(new Creative3.CreativeBuilder(parser));
                    continue;
                }
                XmlAttributes.skip(parser);
            }
        }
    }
}
