/*
 * Represents a tracking element as a Trackable with a text value and an optional id. toBuilder and
 * the builder's copy constructor let TrackingList turn finished trackers back into builders.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Tracking extends Trackable {

    private Tracking(@NonNull String value,
                     @Nullable String id) {
        super(value, id);
    }

    static class TrackingBuilder extends TrackableBuilder<TrackingBuilder, Tracking> {

        TrackingBuilder(@NonNull Tracking tracking) {
            super(tracking);
        }

        /**
         * The tag name is passed in, so the same builder reads different tracking elements, such
         * as IconClickTracking inside IconClicks.
         */
        TrackingBuilder(@NonNull XmlPullParser parser, @NonNull String tag) throws IOException, XmlPullParserException {
            super(parser, tag);
        }

        @Nullable
        @Override
        protected final Tracking create(@NonNull String value, @Nullable String id) {
            return new Tracking(value, id);
        }
    }

    @NonNull
    final TrackingBuilder toBuilder() {
        return new TrackingBuilder(this);
    }
}
