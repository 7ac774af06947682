/*
 * Describes one companion creative parsed from a VAST document. CompanionBuilder reads a single
 * Companion element: it takes sizes and ids from the element's attributes, then walks the child
 * elements into resource, tracking and text fields. A second builder constructor copies a finished
 * Companion back into editable builders. CompanionAdPicker in this package reads the
 * package-private fields directly, and Picker is the hook for choosing one companion from several.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Domain: Companion
 */
public class Companion {

    @Nullable
    final String id;
    /**
     * Companion size from the "width" and "height" attributes; pickers multiply the two to compare
     * areas.
     */
    final int width;
    final int height;
    @Nullable
    final Integer assetWidth;
    @Nullable
    final Integer assetHeight;
    @Nullable
    final Integer expandedWidth;
    @Nullable
    final Integer expandedHeight;
    @Nullable
    final String apiFramework;
    @Nullable
    final String adSlotId;
    /**
     * Holds the static, iframe and HTML resources; pickers use staticResource, url and htmlSnippet
     * from it to filter companions.
     */
    @NonNull
    final HtmlResource resources;
    @Nullable
    final String altText;
    @Nullable
    final String clickThrough;
    /**
     * Click tracking from every CompanionClickTracking element, kept separate from the event
     * trackers in trackingEvents.
     */
    @NonNull
    final List<Tracking> clickTrackings;
    @NonNull
    final List<Tracking2> trackingEvents;

    @VisibleForTesting
    Companion(@Nullable String id, int width, int height,
              @Nullable Integer assetWidth, @Nullable Integer assetHeight,
              @Nullable Integer expandedWidth, @Nullable Integer expandedHeight,
              @Nullable String apiFramework, @Nullable String adSlotId,
              @NonNull HtmlResource resources,
              @Nullable String altText, @Nullable String clickThrough,
              @NonNull List<Tracking> clickTrackings, @NonNull List<Tracking2> trackingEvents) {

        this.id = id;
        this.width = width;
        this.height = height;
        this.assetWidth = assetWidth;
        this.assetHeight = assetHeight;
        this.expandedWidth = expandedWidth;
        this.expandedHeight = expandedHeight;
        this.apiFramework = apiFramework;
        this.adSlotId = adSlotId;
        this.resources = resources;
        this.altText = altText;
        this.clickThrough = clickThrough;
        this.clickTrackings = clickTrackings;
        this.trackingEvents = trackingEvents;
    }

    /**
     * Mutable collection point for the parse; the attribute fields are final because they are read
     * once from the start tag.
     */
    static class CompanionBuilder {

        @Nullable
        final String id;
        @Nullable
        final Integer width;
        @Nullable
        final Integer height;
        @Nullable
        final Integer assetWidth;
        @Nullable
        final Integer assetHeight;
        @Nullable
        final Integer expandedWidth;
        @Nullable
        final Integer expandedHeight;
        @Nullable
        final String apiFramework;
        @Nullable
        final String adSlotId;
        @Nullable
        HtmlResource.HtmlResourceBuilder resources;
        @Nullable
        String altText;
        @Nullable
        String clickThrough;
        @Nullable
        TrackingList.TrackingListBuilder clickTrackings;
        @Nullable
        TrackingEvents.TrackingEventsBuilder trackingEvents;


        CompanionBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            // Throws unless the parser sits on a Companion start tag, so the caller must position
            // it there first.
            parser.require(XmlPullParser.START_TAG, null, "Companion");
            id = parser.getAttributeValue(null, "id");
            width = XmlAttributes.getIntegerAttribute(parser, "width");
            height = XmlAttributes.getIntegerAttribute(parser, "height");
            assetWidth = XmlAttributes.getIntegerAttribute(parser, "assetWidth");
            assetHeight = XmlAttributes.getIntegerAttribute(parser, "assetHeight");
            expandedWidth = XmlAttributes.getIntegerAttribute(parser, "expandedWidth");
            expandedHeight = XmlAttributes.getIntegerAttribute(parser, "expandedHeight");
            apiFramework = parser.getAttributeValue(null, "apiFramework");
            adSlotId = parser.getAttributeValue(null, "adSlotID");

            // The loop stops at the first END_TAG, which is the Companion's own only because each
            // branch below consumes a child through its end tag; text and other events are passed
            // over.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String tagName = parser.getName();
                    if ("StaticResource".equalsIgnoreCase(tagName)) {
                        // The resource builder is made lazily by whichever resource tag comes
                        // first, so it stays null when the companion has no resource.
                        if (resources == null) {
                            resources = new HtmlResource.HtmlResourceBuilder();
                        }
                        // A second StaticResource replaces the first; the iframe and HTML branches
                        // likewise keep only the last value.
                        resources.staticResource = new Resource.StaticResource(parser);
                    } else if ("IFrameResource".equalsIgnoreCase(tagName)) {
                        if (resources == null) {
                            resources = new HtmlResource.HtmlResourceBuilder();
                        }
                        resources.content = XmlAttributes.readText(parser, tagName);
                    } else if ("HTMLResource".equalsIgnoreCase(tagName)) {
                        if (resources == null) {
                            resources = new HtmlResource.HtmlResourceBuilder();
                        }
                        // Text of the HTMLResource element is stored as the resource url.
                        resources.url = XmlAttributes.readText(parser, tagName);
                    } else if ("AltText".equalsIgnoreCase(tagName)) {
                        altText = XmlAttributes.readText(parser, tagName);
                    } else if ("CompanionClickThrough".equalsIgnoreCase(tagName)) {
                        clickThrough = XmlAttributes.readText(parser, tagName);
                    } else if ("CompanionClickTracking".equalsIgnoreCase(tagName)) {
                        if (clickTrackings == null) {
                            // Starts from an empty list so that each CompanionClickTracking
                            // element appends one tracker; for example, three such elements give
                            // three trackers.
                            clickTrackings = new TrackingList.TrackingListBuilder(Collections.<Tracking>emptyList());
                        }
                        clickTrackings.addTracker(new Tracking.TrackingBuilder(parser, tagName));
                    } else if ("TrackingEvents".equalsIgnoreCase(tagName)) {
                        // A second TrackingEvents element replaces the earlier builder instead of
                        // merging with it.
                        trackingEvents = new TrackingEvents.TrackingEventsBuilder(parser);
                    } else {
                        // Unknown children are skipped whole so the loop stays at the Companion
                        // level.
                        XmlAttributes.skip(parser);
                    }
                }
            }
        }

        /**
         * Turns a finished model back into builders; the resources and both tracking lists are
         * wrapped in new builders rather than shared as they are.
         */
        CompanionBuilder(@NonNull final Companion model) {
            id = model.id;
            width = model.width;
            height = model.height;
            assetWidth = model.assetWidth;
            assetHeight = model.assetHeight;
            expandedWidth = model.expandedWidth;
            expandedHeight = model.expandedHeight;
            apiFramework = model.apiFramework;
            adSlotId = model.adSlotId;
            resources = model.resources.toBuilder();
            altText = model.altText;
            clickThrough = model.clickThrough;
            clickTrackings = new TrackingList.TrackingListBuilder(model.clickTrackings);
            trackingEvents = new TrackingEvents.TrackingEventsBuilder(model.trackingEvents);
        }

    }

    //region: Picker

    /**
     * Companion Picker
     */
    public interface Picker {

        /**
         * Pick a {@link Companion} from the given ones.
         *
         * @param companions The companion list.
         * @return The picked {@link Companion}, or null.
         */
        @Nullable
        Companion pick(@NonNull final Collection<Companion> companions);
    }

    //endregion

}
