/*
 * Describes one VAST icon: size, timing, resources, click handling and view-tracking urls.
 * IconBuilder parses an Icon element by reading the attributes from its start tag and then walking
 * the children. toBuilder and the private copy constructor turn a finished Icon back into
 * builders, with their own lists. Picker is the hook for choosing one icon from several.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Domain: Icon
 */
public class Icon {

    final int width;
    final int height;
    /**
     * Offset and duration are read with getTimeAttribute instead of as plain integers, and stay
     * null when the attribute is absent.
     */
    @Nullable
    final Integer offset;
    @Nullable
    final Integer duration;
    @NonNull
    final HtmlResource resources;
    /**
     * Null when the icon had no IconClicks element.
     */
    @Nullable
    final IconClicks clicks;
    @NonNull
    final List<String> viewTrackings;


    @VisibleForTesting
    Icon(int width, int height, @Nullable Integer offset, @Nullable Integer duration,
         @NonNull HtmlResource resources, @Nullable IconClicks clicks,
         @NonNull List<String> viewTrackings) {

        this.width = width;
        this.height = height;
        this.offset = offset;
        this.duration = duration;
        this.resources = resources;
        this.clicks = clicks;
        // The list is wrapped read-only, so holders of the Icon cannot add or remove urls through
        // viewTrackings.
        this.viewTrackings = Collections.unmodifiableList(viewTrackings);
    }


    /**
     * Gives a builder that can be changed without affecting this Icon; see the private IconBuilder
     * constructor.
     */
    @NonNull
    final IconBuilder toBuilder() {
        return new IconBuilder(this);
    }

    static class IconBuilder {

        @Nullable
        final Integer width;
        @Nullable
        final Integer height;
        @Nullable
        final Integer offset;
        @Nullable
        final Integer duration;
        @Nullable
        HtmlResource.HtmlResourceBuilder resources;
        @Nullable
        IconClicks.IconClicksBuilder clicks;
        @Nullable
        List<String> viewTrackings;


        IconBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            // Throws unless the parser sits on an Icon start tag.
            parser.require(XmlPullParser.START_TAG, null, "Icon");
            width = XmlAttributes.getIntegerAttribute(parser, "width");
            height = XmlAttributes.getIntegerAttribute(parser, "height");
            offset = XmlAttributes.getTimeAttribute(parser, "offset");
            duration = XmlAttributes.getTimeAttribute(parser, "duration");

            // Each branch consumes its child element through its end tag, so the first END_TAG
            // seen here closes the Icon.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String tagName = parser.getName();
                    if ("StaticResource".equalsIgnoreCase(tagName)) {
                        if (resources == null) {
                            resources = new HtmlResource.HtmlResourceBuilder();
                        }
                        // Resource tags share one lazily made builder; a repeated tag of the same
                        // kind overwrites the earlier value.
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
                        resources.url = XmlAttributes.readText(parser, tagName);
                    } else if ("IconClicks".equalsIgnoreCase(tagName)) {
                        // Only the last IconClicks element is kept.
                        clicks = new IconClicks.IconClicksBuilder(parser);
                    } else if ("IconViewTracking".equalsIgnoreCase(tagName)) {
                        // Each IconViewTracking adds its text in document order; the list stays
                        // null when there are none.
                        if (viewTrackings == null) {
                            viewTrackings = new ArrayList<>();
                        }
                        viewTrackings.add(XmlAttributes.readText(parser, tagName));
                    } else {
                        // Unknown children are skipped whole so parsing stays at the Icon level.
                        XmlAttributes.skip(parser);
                    }
                }
            }
        }

        private IconBuilder(@NonNull Icon model) {
            width = model.width;
            height = model.height;
            offset = model.offset;
            duration = model.duration;
            resources = model.resources.toBuilder();
            // Click data is copied into a new builder only when the model has one, so a null stays
            // null.
            clicks = model.clicks == null ? null : new IconClicks.IconClicksBuilder(model.clicks);
            // A new ArrayList is needed because the model's list is read-only and the builder must
            // be free to add to it.
            viewTrackings = new ArrayList<>(model.viewTrackings);
        }
    }

    //region: Picker

    /**
     * Interface to pick an Icon for this Ad.
     */
    public interface Picker {

        /**
         * Pick a {@link Icon} for this Ad.
         *
         * @param icons The {@link Icon} options.
         * @return An {@link Icon} for this Ad.
         */
        @Nullable
        Icon pick(@NonNull final Collection<Icon> icons);
    }

    //endregion

}
