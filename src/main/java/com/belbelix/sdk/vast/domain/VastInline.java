/*
 * Models an inline VAST ad that carries its own creatives. Its builder reads an InLine element,
 * can merge data from a wrapper ad, and builds the ad. The constructor rebuilds each creative
 * through Creatives.attachParent with the new ad as parent, so a linear creative can reach
 * companions on sibling creatives via pickCompanion. The builder passes shared elements to
 * parseCommonElement and keeps a CreativesBuilder. mergeFrom must run before build for wrapper
 * impressions, tracking, clicks, icons and companions to be included. Building returns null when
 * the title is missing or no creative builds.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VastInline extends BaseAd {

    @NonNull
    final String adTitle;

    /**
     * Holds the rebuilt copies returned by attachParent, not the list passed in, and cannot be
     * modified.
     */
    @NonNull
    final List<Creative3> creatives;

    private VastInline(@Nullable String adId,
                       @Nullable Integer sequence,
                       @NonNull AdSystem adSystem,
                       @NonNull String adTitle,
                       @Nullable Error error,
                       @NonNull List<Impression> impressions,
                       @NonNull List<Creative3> creatives) {

        super(adId, sequence, adSystem, error, impressions);

        this.adTitle = adTitle;
        // adTitle is set before this is handed to attachParent, so the rebuilt creatives see a
        // parent with its title in place.
        this.creatives = Collections.unmodifiableList(Creatives.attachParent(creatives, this));
    }

    @Nullable
    public Companion pickCompanion(@Nullable Companion.Picker selector) {
        // Companions of every creative are gathered in creative order, though a Linear contributes
        // none. With no selector the first one is returned, and with none gathered the result is
        // null.
        Collection<Companion> companions = new ArrayList<>();

        for (Creative3 creative : creatives) {
            companions.addAll(creative.getCompanions());
        }

        if (!companions.isEmpty()) {
            return selector == null ? companions.iterator().next() : selector.pick(companions);
        }

        return null;
    }

    @Override
    public boolean isWrapper() {
        return false;
    }

    @NonNull
    @Override
    public List<Ad2> unwrap() {
        // Not a wrapper, so unwrapping yields just this ad.
        return Collections.<Ad2>singletonList(this);
    }

    @NonNull
    @Override
    public Collection<MediaFile> getMediaFiles() {
        // Media files of all creatives are concatenated in creative order; the capacity is only a
        // starting size.
        List<MediaFile> mediaFiles = new ArrayList<>(creatives.size());
        for (Creative3 creative : creatives) {
            mediaFiles.addAll(creative.getMediaFiles());
        }

        return mediaFiles;
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        List<Companion> companions = new ArrayList<>(creatives.size());

        for (Creative3 creative : creatives) {
            companions.addAll(creative.getCompanions());
        }

        return companions;
    }

    static class InlineBuilder extends BaseAdBuilder<InlineBuilder, VastInline> {

        @Nullable
        private String adTitle;

        @Nullable
        private Creatives.CreativesBuilder creatives;

        /**
         * Copies the title and turns each built creative back into a CreativeBuilder so mergeFrom
         * can change them.
         */
        InlineBuilder(@NonNull VastInline inline) {
            super(inline);

            adTitle = inline.adTitle;
            creatives = new Creatives.CreativesBuilder(inline.creatives);
        }

        /**
         * Shared ad elements go to parseCommonElement first. Only the elements it does not take
         * are checked for AdTitle and Creatives, and the rest are skipped. A repeated Creatives
         * element replaces the earlier builder.
         */
        InlineBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "InLine");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (parseCommonElement(parser)) {
                    continue;
                }

                String name = parser.getName();
                if ("AdTitle".equalsIgnoreCase(name)) {
                    adTitle = XmlAttributes.readText(parser, name);
                    continue;
                }

                if ("Creatives".equalsIgnoreCase(name)) {
                    creatives = new Creatives.CreativesBuilder(parser);
                    continue;
                }

                XmlAttributes.skip(parser);
            }

        }

        @NonNull
        final InlineBuilder mergeFrom(@NonNull WrapperAd wrapperAd) {
            // Every wrapper impression is appended to this ad's impressions.
            if (!wrapperAd.impressions.isEmpty()) {
                for (Impression impression : wrapperAd.impressions) {
                    addImpression(impression.toBuilder());
                }
            }

            // Wrapper creatives are merged only when this ad parsed or copied a Creatives element;
            // otherwise they are ignored.
            if (!wrapperAd.creatives.isEmpty() && creatives != null) {
                Creatives.CreativesBuilder creativesBuilder = creatives;
                List<Creative> wrapperCreatives = wrapperAd.creatives;

                if (!wrapperCreatives.isEmpty()) {
                    // A builder list that is still null is walked as an empty one.
                    for (Creative3.CreativeBuilder creativeBuilder : creativesBuilder.creativeBuilders == null ? Collections.<Creative3.CreativeBuilder>emptyList() : creativesBuilder.creativeBuilders) {
                        if (!wrapperCreatives.isEmpty()) {
                            // Every LinearCreative in the wrapper is merged into every linear
                            // builder here. Example: two linear creatives and one wrapper linear
                            // with three tracking events leave each linear builder with three more
                            // events.
                            if (creativeBuilder.linear != null) {
                                for (Creative creative : wrapperCreatives) {
                                    if (creative instanceof LinearCreative) {
                                        Linear.LinearBuilder linearBuilder = creativeBuilder.linear;
                                        LinearCreative linear = ((LinearCreative) creative);

                                        if (!linear.trackingEvents.isEmpty()) {
                                            if (linearBuilder.trackingEvents == null) {
                                                linearBuilder.trackingEvents = new TrackingEvents.TrackingEventsBuilder();
                                            }

                                            for (Tracking2 tracking : linear.trackingEvents) {
                                                linearBuilder.trackingEvents.addTracking(tracking.toData());
                                            }
                                        }

                                        // A click builder is created even when nothing is added,
                                        // and wrapper click trackings are appended after this ad's
                                        // own.
                                        if (linearBuilder.videoClicks == null) {
                                            linearBuilder.videoClicks = new VideoClicks.VideoClicksBuilder();
                                        }

                                        VideoClicks.VideoClicksBuilder clicksBuilder = linearBuilder.videoClicks;
                                        VideoClicks clicks = linear.videoClicks;
                                        if (!clicks.clickTrackings.isEmpty()) {
                                            for (Tracking clickTracking : clicks.clickTrackings) {
                                                clicksBuilder.addClickTracking(clickTracking.toBuilder());
                                            }
                                        }

                                        // Wrapper icons are appended after existing ones; the icon
                                        // builder and its list are created when either is missing.
                                        if (!linear.icons.isEmpty()) {
                                            if (linearBuilder.icons == null) {
                                                linearBuilder.icons = new Icons.IconsBuilder(Collections.<Icon>emptyList());
                                            }

                                            for (Icon icon : linear.icons) {
                                                Icons.IconsBuilder iconsBuilder = linearBuilder.icons;
                                                Icon.IconBuilder iconBuilder = icon.toBuilder();
                                                if (iconsBuilder.icons == null) {
                                                    iconsBuilder.icons = new ArrayList<>();
                                                }
                                                iconsBuilder.icons.add(iconBuilder);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                    // Wrapper companion-ads creatives are appended as new creative builders, so
                    // after build they are found by pickCompanion and getCompanions.
                    List<CompanionAds> companionAds = new ArrayList<>(wrapperCreatives.size());
                    for (Creative creative : wrapperCreatives) {
                        if (creative instanceof CompanionAds) {
                            companionAds.add(((CompanionAds) creative));
                        }
                    }

                    if (!companionAds.isEmpty()) {
                        if (creativesBuilder.creativeBuilders == null) {
                            creativesBuilder.creativeBuilders = new ArrayList<>();
                        }

                        for (CompanionAds companionAd : companionAds) {
                            creativesBuilder.creativeBuilders.add(new Creative3.CreativeBuilder(companionAd));
                        }
                    }
                }
            }

            return this;
        }

        @Nullable
        private VastInline buildInline(String id,
                                       Integer sequence,
                                       @NonNull AdSystem adSystem,
                                       @Nullable Error error,
                                       @NonNull List<Impression> impressions) {

            // An inline ad without AdTitle is not built.
            if (adTitle == null) {
                return null;
            }

            List<Creative3> creatives;
            if (this.creatives == null) {
                creatives = null;
            } else {
                Creatives.CreativesBuilder creativesBuilder = this.creatives;
                // Each builder yields at most one creative, and builders that build nothing are
                // skipped. Example: builders holding a valid linear, both kinds, and companion ads
                // whose build returns null give one creative.
                if (creativesBuilder.creativeBuilders != null && !creativesBuilder.creativeBuilders.isEmpty()) {
                    creatives = new ArrayList<>(creativesBuilder.creativeBuilders.size());
                    for (Creative3.CreativeBuilder creativeBuilder : creativesBuilder.creativeBuilders) {
                        Creative3 creative;
                        // A creative holding both a linear and companion ads is dropped
                        if (creativeBuilder.linear == null || creativeBuilder.companionAds == null) {
                            if (creativeBuilder.linear != null) {
                                creative = (Creative3) creativeBuilder.linear.build();
                            } else if (creativeBuilder.companionAds != null) {
                                creative = (Creative3) creativeBuilder.companionAds.build();
                            } else {
                                creative = null;
                            }
                        } else {
                            creative = null;
                        }
                        if (creative != null) {
                            creatives.add(creative);
                        }
                    }
                    if (creatives.isEmpty()) {
                        creatives = null;
                    }
                } else {
                    creatives = null;
                }
            }
            // An ad with no remaining creative is not built.
            if (creatives == null || creatives.isEmpty()) {
                return null;
            }

            return new VastInline(id, sequence, adSystem, adTitle, error, impressions, creatives);
        }

        @NonNull
        @Override
        final InlineBuilder self() {
            return this;
        }

        @Nullable
        @Override
        protected final VastInline buildAd(String adId,
                                       Integer sequence,
                                       @NonNull AdSystem adSystem,
                                       @Nullable Error error,
                                       @NonNull List impressions) {
            return buildInline(adId, sequence, adSystem, error, impressions);
        }
    }
}
