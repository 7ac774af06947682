/*
 * Collects raw tracking data, either from a TrackingEvents XML element or from existing Tracking2
 * objects, and turns it into a list of complete Tracking2 entries. The builder stores the lenient
 * TrackingData form, so incomplete entries can be gathered first and are filtered out only in
 * toTrackings. Construct it from XML, from a list, or empty and filled with addTracking, then call
 * toTrackings.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class TrackingEvents {

    static class TrackingEventsBuilder {

        /**
         * Stays null until the first entry is added, so an empty builder allocates nothing.
         */
        @Nullable
        private List<Tracking2.TrackingData> trackings;

        @NonNull
        final List<Tracking2> toTrackings() {

            final List<Tracking2> trackings;

            // With no entries the shared immutable empty list is returned, so callers must not add
            // to it.
            if (this.trackings == null || this.trackings.isEmpty()) {

                trackings = Collections.emptyList();
            } else {

                trackings = new ArrayList<>(this.trackings.size());

                for (final Tracking2.TrackingData data : this.trackings) {

                    final Tracking2 tracking;

                    // Entries lacking a URL or an event are dropped silently; for example, three
                    // parsed entries where one has no url produce a two-element list. A missing
                    // offset is kept as null.
                    if (data.url == null) {
                        tracking = null;
                    } else if (data.event == null) {

                        tracking = null;
                    } else {

                        tracking = new Tracking2(
                                data.event,
                                data.url,
                                data.offset == null ? null : data.offset.toOffset()
                        );
                    }

                    if (tracking != null) {
                        trackings.add(tracking);
                    }
                }
            }

            return trackings;
        }

        TrackingEventsBuilder() {
        }

        TrackingEventsBuilder(@NonNull final List<Tracking2> trackings) {

            this.trackings = new ArrayList<>(trackings.size());
            for (final Tracking2 tracking : trackings) {

                this.trackings.add(tracking.toData());
            }
        }

        TrackingEventsBuilder(@NonNull final XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");

            // Loops until the TrackingEvents end tag and relies on TrackingData and skip to each
            // consume their own element up to its end tag; children other than Tracking are
            // skipped.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if ("Tracking".equalsIgnoreCase(parser.getName())) {
                    if (trackings == null) {
                        trackings = new ArrayList<>();
                    }

                    trackings.add(new Tracking2.TrackingData(parser));
                } else {
                    XmlAttributes.skip(parser);
                }
            }
        }

        @NonNull
        public TrackingEventsBuilder addTracking(@NonNull final Tracking2.TrackingData tracking) {

            if (this.trackings == null) {
                this.trackings = new ArrayList<>();
            }
            this.trackings.add(tracking);

            return this;
        }
    }
}
