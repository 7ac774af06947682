/*
 * Represents a ClickThrough element as a Trackable that holds its text and optional id. Its
 * builder either reads the element from an XML pull parser or copies an existing instance, and the
 * inherited build calls create only when text was found.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ClickThrough extends Trackable {

    private ClickThrough(@NonNull String value,
                         @Nullable String id) {
        super(value, id);
    }

    static class ClickThroughBuilder extends TrackableBuilder<ClickThroughBuilder, ClickThrough> {

        ClickThroughBuilder(@NonNull ClickThrough clickThrough) {
            super(clickThrough);
        }

        ClickThroughBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            super(parser, "ClickThrough");
        }

        @Nullable
        @Override
        protected final ClickThrough create(@NonNull String value, @Nullable String id) {
            return new ClickThrough(value, id);
        }
    }
}
