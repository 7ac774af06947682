/*
 * Holds an icon's click-through URL and its list of click trackers. The builder reads the
 * IconClickThrough text and every IconClickTracking element inside an IconClicks element,
 * collecting the trackers through a TrackingList builder made on first use. Icons turns this
 * builder into IconClicks only when a click-through URL is present.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class IconClicks {

    @NonNull
    final String url;

    @NonNull
    final List<Tracking> clickTrackers;

    IconClicks(@NonNull String url, @NonNull List<Tracking> clickTrackers) {
        this.url = url;
        this.clickTrackers = Collections.unmodifiableList(clickTrackers);
    }

    static class IconClicksBuilder {

        /**
         * Stays null when there is no IconClickThrough child; a later IconClickThrough child
         * overwrites an earlier one.
         */
        @Nullable
        String clickThrough;

        @Nullable
        TrackingList.TrackingListBuilder clickTrackers;

        IconClicksBuilder() {

        }

        IconClicksBuilder(@NonNull IconClicks iconClicks) {
            this.clickThrough = iconClicks.url;
            this.clickTrackers = new TrackingList.TrackingListBuilder(iconClicks.clickTrackers);
        }

        IconClicksBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "IconClicks");

            // Child names are matched without regard to case, and unrecognised children are
            // skipped.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String name = parser.getName();

                    if ("IconClickThrough".equalsIgnoreCase(name)) {
                        clickThrough = XmlAttributes.readTagText(parser, name);
                    } else if ("IconClickTracking".equalsIgnoreCase(name)) {
                        // Each tracker is read with its own tag name, so the builder checks that
                        // the tag is IconClickTracking.
                        addClickTracker(new Tracking.TrackingBuilder(parser, name));
                    } else {
                        XmlAttributes.skip(parser);
                    }
                }
            }
        }

        @NonNull
        private IconClicksBuilder addClickTracker(@NonNull Tracking.TrackingBuilder tracker) {
            // Created lazily from an empty list, so clickTrackers stays null when the element has
            // no IconClickTracking children.
            if (clickTrackers == null) {
                clickTrackers = new TrackingList.TrackingListBuilder(Collections.<Tracking>emptyList());
            }
            clickTrackers.addTracker(tracker);
            return this;
        }
    }
}
