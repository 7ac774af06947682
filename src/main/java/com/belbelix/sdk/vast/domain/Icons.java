/*
 * Turns the Icon children of an Icons element into Icon objects. The parser constructor collects
 * one Icon builder per Icon child, and the list constructor copies finished icons back into
 * builders. build keeps only icons with a positive width and height and a resource that builds. It
 * attaches IconClicks only when a click-through URL exists. Missing view trackings and click
 * trackers are filled with empty ones on the builders before an Icon is made.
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

abstract class Icons {

    static class IconsBuilder {

        @Nullable
        List<Icon.IconBuilder> icons;

        IconsBuilder() {

        }

        IconsBuilder(@NonNull List<Icon> icons) {
            this.icons = new ArrayList<>(icons.size());
            for (Icon icon : icons) {
                this.icons.add(icon.toBuilder());
            }
        }

        IconsBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Icons");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    if ("Icon".equalsIgnoreCase(name)) {
                        if (icons == null) {
                            // Created lazily, so icons stays null when no Icon child appears and
                            // build then returns an empty list.
                            icons = new ArrayList<>();
                        }
                        icons.add(new Icon.IconBuilder(parser));
                    } else {
                        XmlAttributes.skip(parser);
                    }
                }
            }
        }

        @NonNull
        final List<Icon> build() {
            // No builders give an empty list rather than null.
            if (icons == null || icons.isEmpty()) {
                return Collections.emptyList();
            } else {
                final List<Icon> allIcons = new ArrayList<>(icons.size());
                // Example: builders for a 20x20 icon with a resource, a 0x20 icon, and a 20x20
                // icon without resources give a one-element list. Invalid icons are dropped
                // without any report.
                for (Icon.IconBuilder builder : icons) {
                    final Icon icon;
                    // an icon needs a positive width and height and a resource
                    if (builder.width == null || builder.width <= 0
                            || builder.height == null || builder.height <= 0) {
                        icon = null;
                    } else {
                        // Set on the builder itself before the resource check, so it persists even
                        // on builders whose icon is then dropped.
                        if (builder.viewTrackings == null) {
                            builder.viewTrackings = Collections.emptyList();
                        }
                        final HtmlResource resource = builder.resources == null ? null : builder.resources.build();
                        if (resource == null) {
                            icon = null;
                        } else {
                            final IconClicks iconClicks;
                            // With no IconClicks element, or one without IconClickThrough, the
                            // icon is still built with null iconClicks. In the second case, any
                            // click trackers it collected are discarded.
                            if (builder.clicks == null) {
                                iconClicks = null;
                            } else {
                                final IconClicks.IconClicksBuilder clicksBuilder = builder.clicks;
                                if (clicksBuilder.clickThrough == null) {
                                    iconClicks = null;
                                } else {
                                    // The empty default lets the IconClicks constructor always
                                    // receive a built list.
                                    if (clicksBuilder.clickTrackers == null) {
                                        clicksBuilder.clickTrackers = new TrackingList.TrackingListBuilder(Collections.<Tracking>emptyList());
                                    }
                                    iconClicks = new IconClicks(clicksBuilder.clickThrough, clicksBuilder.clickTrackers.build());
                                }
                            }
                            icon = new Icon(builder.width, builder.height, builder.offset, builder.duration,
                                    resource, iconClicks, builder.viewTrackings);
                        }
                    }
                    if (icon != null) {
                        allIcons.add(icon);
                    }
                }
                return allIcons;
            }
        }
    }
}
