/*
 * Models a linear video creative and its builder. The builder is filled from a Linear element of
 * an XmlPullParser or copied from a built Linear. The create override hands off to buildLinear,
 * which yields nothing unless at least one media file builds. A built Linear passes itself with
 * its media files to MediaFiles.withLinear. It answers companion requests through its parent
 * inline ad, since it holds no companions of its own.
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

class Linear extends Creative2 implements Creative3 {

    @NonNull
    final List<Icon> icons;

    @NonNull
    final List<MediaFile> mediaFiles;

    @Nullable
    final Offset skipOffset;

    /**
     * Null until Creatives.attachParent rebuilds this creative with the owning inline ad; until
     * then pickCompanion returns null.
     */
    @Nullable
    final VastInline parent;

    @NonNull
    final List<Tracking2> trackingEvents;

    @Nullable
    final VideoClicks videoClicks;

    Linear(@Nullable String id,
           @Nullable String contentType,
           @Nullable Integer size,
           @Nullable Offset skipOffset,
           @NonNull List<MediaFile> mediaFiles,
           @NonNull List<Tracking2> trackingEvents,
           @Nullable VideoClicks videoClicks,
           @NonNull List<Icon> icons,
           @Nullable VastInline parent) {
        super(id, size, contentType);

        this.skipOffset = skipOffset;
        this.parent = parent;
        this.trackingEvents = Collections.unmodifiableList(trackingEvents);
        this.videoClicks = videoClicks;
        this.icons = Collections.unmodifiableList(icons);
        // By the time this is handed to MediaFiles.withLinear, every other field of this object is
        // already set.
        this.mediaFiles = Collections.unmodifiableList(MediaFiles.withLinear(mediaFiles, this));
    }

    @Nullable
    public Companion pickCompanion(@Nullable Companion.Picker selector) {
        // Companions live on sibling creatives of the parent inline ad, so the lookup is delegated
        // there.
        return parent == null ? null : parent.pickCompanion(selector);
    }

    public Icon pickIcon(@Nullable Icon.Picker selector) {
        // No icons gives null. A null selector takes the first icon, otherwise the selector
        // chooses from the whole list.
        return icons.isEmpty() ? null : selector == null ? icons.get(0) : selector.pick(icons);
    }

    @NonNull
    final LinearBuilder asBuilder() {
        return new LinearBuilder(this);
    }

    @NonNull
    @Override
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        // A linear creative carries no companions itself; pickCompanion reaches them through the
        // parent.
        return Collections.emptyList();
    }

    static class LinearBuilder extends Creative2.CreativeBuilder<LinearBuilder, Linear> {

        @Nullable
        private final Offset.OffsetParser skipOffset;
        @Nullable
        private MediaFiles.MediaFilesBuilder mediaFiles;
        @Nullable
        VastInline parent;
        @Nullable
        TrackingEvents.TrackingEventsBuilder trackingEvents;
        @Nullable
        VideoClicks.VideoClicksBuilder videoClicks;
        @Nullable
        Icons.IconsBuilder icons;

        /**
         * parent is not copied and stays null, so a rebuilt copy has no parent unless it is set
         * again, as attachParent does.
         */
        private LinearBuilder(Linear linear) {
            super(linear);

            skipOffset = linear.skipOffset == null ? null :
                    linear.skipOffset.newParser();


            mediaFiles = new MediaFiles.MediaFilesBuilder(linear.mediaFiles);
            trackingEvents = new TrackingEvents.TrackingEventsBuilder(linear.trackingEvents);
            videoClicks = linear.videoClicks == null ? null : linear.videoClicks.toBuilder();
            icons = new Icons.IconsBuilder(linear.icons);
        }

        LinearBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Linear");

            // skipOffset is never null after parsing, even when the attribute is missing; the
            // OffsetParser then receives null.
            skipOffset = new Offset.OffsetParser(parser.getAttributeValue(null, "skipoffset"));

            // Each known child replaces any earlier builder of the same kind. Unknown children are
            // skipped so the loop stops on the Linear end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("MediaFiles".equalsIgnoreCase(name)) {
                    mediaFiles = new MediaFiles.MediaFilesBuilder(parser);
                    continue;
                }

                if ("TrackingEvents".equalsIgnoreCase(name)) {
                    trackingEvents = new TrackingEvents.TrackingEventsBuilder(parser);
                    continue;
                }

                if ("VideoClicks".equalsIgnoreCase(name)) {
                    videoClicks = new VideoClicks.VideoClicksBuilder(parser);
                    continue;
                }

                if ("Icons".equalsIgnoreCase(name)) {
                    icons = new Icons.IconsBuilder(parser);
                    continue;
                }

                XmlAttributes.skip(parser);
            }
        }

        @Nullable
        private Linear buildLinear(String id,
                                   Integer size,
                                   String contentType) {
            List<MediaFile> mediaFiles;
            // Media files that fail to build are dropped, and with none left the linear is not
            // built. Example: three MediaFile builders, two lacking width, give one media file; if
            // all three lack it, null.
            if (this.mediaFiles == null) {
                mediaFiles = null;
            } else {
                MediaFiles.MediaFilesBuilder mediaFilesBuilder = this.mediaFiles;
                if (mediaFilesBuilder.mediaFiles != null && !mediaFilesBuilder.mediaFiles.isEmpty()) {
                    mediaFiles = new ArrayList<>(mediaFilesBuilder.mediaFiles.size());
                    for (MediaFile.MediaFileBuilder mediaFileBuilder : mediaFilesBuilder.mediaFiles) {
                        MediaFile mediaFile = mediaFileBuilder.build();
                        if (mediaFile != null) {
                            mediaFiles.add(mediaFile);
                        }
                    }
                    if (mediaFiles.isEmpty()) {
                        mediaFiles = null;
                    }
                } else {
                    mediaFiles = null;
                }
            }
            if (mediaFiles == null || mediaFiles.isEmpty()) {
                return null;
            }

            // Missing tracking events and icons become empty builders, written back into this
            // builder's fields, so the Linear gets lists rather than nulls.
            if (trackingEvents == null) {
                trackingEvents = new TrackingEvents.TrackingEventsBuilder();
            }

            if (icons == null) {
                icons = new Icons.IconsBuilder();
            }

            // The constructor takes contentType before size, unlike buildLinear and create.
            return new Linear(id, contentType, size, skipOffset == null ? null : skipOffset.toOffset(),
                    mediaFiles, trackingEvents.toTrackings(), videoClicks == null ? null : videoClicks.build(), icons.build(), parent);
        }

        @NonNull
        @Override
        final LinearBuilder self() {
            return this;
        }

        @Nullable
        @Override
        protected final Linear create(@Nullable String id,
                                         @Nullable Integer size,
                                         @Nullable String contentType) {
            return buildLinear(id, size, contentType);
        }
    }
}
