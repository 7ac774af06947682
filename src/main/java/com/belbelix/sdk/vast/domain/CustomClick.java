/*
 * Represents a CustomClick element as a Trackable. It is built either from an XML pull parser on a
 * CustomClick start tag or from an existing instance.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class CustomClick extends Trackable {

    private CustomClick(@NonNull String key, @Nullable String value) {
        super(key, value);
    }

    static class CustomClickBuilder extends TrackableBuilder<CustomClickBuilder, CustomClick> {

        CustomClickBuilder(@NonNull CustomClick customClick) {
            super(customClick);
        }

        CustomClickBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            super(parser, "CustomClick");
        }

        @Nullable
        @Override
        protected final CustomClick create(@NonNull String value, @Nullable String key) {
            return new CustomClick(value, key);
        }
    }

}
