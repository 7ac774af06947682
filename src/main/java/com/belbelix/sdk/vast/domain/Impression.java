/*
 * Represents an Impression element as a Trackable holding its text and optional id attribute.
 * toBuilder copies an instance into a builder, and the builder's parser constructor reads a new
 * one from XML.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Impression extends Trackable {

    private Impression(@NonNull String value, @Nullable String id) {
        super(value, id);
    }

    @NonNull
    final ImpressionBuilder toBuilder() {
        return new ImpressionBuilder(this);
    }

    static class ImpressionBuilder extends TrackableBuilder<ImpressionBuilder, Impression> {

        private ImpressionBuilder(@NonNull Impression impression) {
            super(impression);
        }

        /**
         * Public, while the copy constructor is private, so copies are made only through
         * toBuilder.
         */
        public ImpressionBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            super(parser, "Impression");
        }

        @Nullable
        @Override
        protected final Impression create(@NonNull String value, @Nullable String id) {
            return new Impression(value, id);
        }
    }
}
