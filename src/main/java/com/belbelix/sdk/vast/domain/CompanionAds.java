/*
 * Models a CompanionAds creative. The parser-driven builder collects one Companion builder per
 * Companion child and skips every other child; build, inherited from the Creative2 builder, passes
 * the shared creative fields to create. create turns each builder into a Companion only when it
 * passes the size and resource checks, and fills missing click and tracking lists with empty ones.
 * It returns null when no Companion survives. toBuilder goes the other way, copying a finished
 * instance back into editable builders, so a rebuild reruns the same checks.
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

class CompanionAds extends Creative2 implements Creative, Creative3 {

    @Nullable
    final VastInline extras;

    @NonNull
    final List<Companion> companions;

    private CompanionAds(@Nullable String creativeId,
                         @Nullable String contentType,
                         @Nullable Integer size,
                         @NonNull List<Companion> companions,
                         @Nullable VastInline extras) {
        super(creativeId, size, contentType);
        this.extras = extras;
        // Stored as a read-only view, so callers of getCompanions cannot add or remove companions
        // through it.
        this.companions = Collections.unmodifiableList(companions);
    }

    /**
     * The type argument R is CompanionAds, which create returns.
     */
    static class CompanionAdsBuilder extends Creative2.CreativeBuilder<CompanionAdsBuilder, CompanionAds> {

        @Nullable
        VastInline extras;

        @Nullable
        private List<Companion.CompanionBuilder> companions;

        /**
         * Each finished Companion is turned back into a builder, so building again runs every
         * companion through the checks in create a second time.
         */
        private CompanionAdsBuilder(@NonNull CompanionAds companionAds) {
            super(companionAds);
            this.extras = companionAds.extras;
            this.companions = new ArrayList<>(companionAds.companions.size());
            for (Companion companion : companionAds.companions) {
                this.companions.add(new Companion.CompanionBuilder(companion));
            }
        }

        /**
         * Creative id, size and content type are not read from the XML here. They start out null
         * through the no-argument Creative2 builder constructor and can be set afterwards with the
         * chained setters.
         */
        CompanionAdsBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "CompanionAds");

            // The loop stops at the first END_TAG that next returns. For that to be the closing
            // CompanionAds tag, the Companion reader and skip must each leave the parser on their
            // own child's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    // Names are compared without regard to case. The list is created lazily, so it
                    // stays null when no Companion child appears.
                    if ("Companion".equalsIgnoreCase(name)) {
                        if (companions == null) {
                            companions = new ArrayList<>();
                        }
                        companions.add(new Companion.CompanionBuilder(parser));
                    } else {
                        XmlAttributes.skip(parser);
                    }
                }

            }
        }

        @NonNull
        @Override
        final CompanionAdsBuilder self() {
            return this;
        }

        @Nullable
        @Override
        protected final CompanionAds create(@Nullable String creativeId, @Nullable Integer size, @Nullable String contentType) {
            // Null or empty companions produce no CompanionAds at all, rather than one with an
            // empty list.
            if (companions == null || companions.isEmpty()) {
                return null;
            } else {
                // Example: three builders, one with width 0, one without resources and one valid
                // at 300x250 with a resource, give a CompanionAds holding a single Companion.
                List<Companion> validCompanions = new ArrayList<>(companions.size());
                for (Companion.CompanionBuilder builder : companions) {
                    final Companion companion;
                    // a companion needs a positive width and height and a resource
                    if (builder.width == null || builder.width <= 0
                            || builder.height == null || builder.height <= 0) {
                        companion = null;
                    } else {
                        final HtmlResource resource = builder.resources == null ? null : builder.resources.build();
                        if (resource == null) {
                            companion = null;
                        } else {
                            // Missing click trackings and tracking events are replaced with empty
                            // builders on the stored builder itself. This lets the Companion
                            // constructor always receive built lists, and the defaults stay in
                            // place for later builds.
                            if (builder.clickTrackings == null) {
                                builder.clickTrackings = new TrackingList.TrackingListBuilder(Collections.<Tracking>emptyList());
                            }
                            if (builder.trackingEvents == null) {
                                builder.trackingEvents = new TrackingEvents.TrackingEventsBuilder();
                            }
                            companion = new Companion(builder.id, builder.width, builder.height,
                                    builder.assetWidth, builder.assetHeight, builder.expandedWidth,
                                    builder.expandedHeight, builder.apiFramework, builder.adSlotId, resource,
                                    builder.altText, builder.clickThrough, builder.clickTrackings.build(),
                                    builder.trackingEvents.toTrackings());
                        }
                    }
                    if (companion != null) {
                        validCompanions.add(companion);
                    }
                }
                // When every companion was dropped, the result is null, the same as when there
                // were none.
                if (validCompanions.isEmpty()) {
                    return null;
                } else {
                    return new CompanionAds(creativeId, contentType, size, validCompanions, extras);
                }
            }
        }

    }

    @NonNull
    final CompanionAdsBuilder toBuilder() {
        return new CompanionAdsBuilder(this);
    }

    @NonNull
    @Override
    public List<MediaFile> getMediaFiles() {
        // This creative type carries no media files, so this returns an empty list.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        return companions;
    }
}
