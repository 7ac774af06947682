/*
 * Combines the media, tracking, companion and icon data chosen from a parsed Vast into one
 * parcelable object for a player. Processor.prepare does the selection: it picks a media file,
 * derives its cache status, and gathers tracking URLs from the ad, its linear part, its icon and
 * its companion. It returns null when neither a media URL nor a companion is found. Builder lets a
 * caller copy a model and replace its media part through a Setter callback. Parcel reading and
 * writing use the same order: media, trackings, companion, icon.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.vast.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple model class containing template related data.
 */
@Keep
public class VastModel implements Parcelable {

    @NonNull
    public static final Parcelable.Creator<VastModel> CREATOR = new VastModelCreator();

    /**
     * The information needed for the video consumer.
     */
    @Nullable
    public final VastMediaModel mediaModel;

    /**
     * List of tracking events.
     */
    @NonNull
    public final List<TrackingEvent> trackings;

    /**
     * Optional model containing Vast Companion information
     */
    @Nullable
    public final CompanionAdModel companionAdModel;

    /**
     * The icon picked from the chosen media file's linear part; null when there is no media file
     * or linear part, or when pickIcon returns null.
     */
    @Nullable
    public final VastIcon iconModel;

    private VastModel(@NonNull final Parcel in) {

        mediaModel = ParcelUtils.readNullableParcelable(in, VastMediaModel.CREATOR);
        trackings = Collections.unmodifiableList(in.createTypedArrayList(TrackingEvent.CREATOR));
        companionAdModel = ParcelUtils.readNullableParcelable(in, CompanionAdModel.CREATOR);
        iconModel = ParcelUtils.readNullableParcelable(in, VastIcon.CREATOR);
    }

    @VisibleForTesting
    VastModel(@Nullable final VastMediaModel vastMediaModel, @NonNull final List<TrackingEvent> tracking, @Nullable final CompanionAdModel companionAdModel,@Nullable final VastIcon iconModel) {

        this.mediaModel = vastMediaModel;
        this.trackings = Collections.unmodifiableList(tracking);
        this.companionAdModel = companionAdModel;
        this.iconModel = iconModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasCompanionAd() {
        return companionAdModel != null;
    }

    public boolean hasVideo() {
        return mediaModel != null;
    }

    @NonNull
    public VastModel.Builder newBuilder() {
        return new VastModel.Builder(this);
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {

        ParcelUtils.writeNullableParcelable(dest, flags, mediaModel);
        dest.writeTypedList(trackings);
        ParcelUtils.writeNullableParcelable(dest, flags, companionAdModel);
        ParcelUtils.writeNullableParcelable(dest, flags, iconModel);
    }

    static class VastModelCreator implements Parcelable.Creator<VastModel> {

        @NonNull
        @Override
        public VastModel createFromParcel(@NonNull final Parcel source) {
            return new VastModel(source);
        }

        @NonNull
        @Override
        public VastModel[] newArray(final int size) {
            return new VastModel[size];
        }
    }

    @Keep
    public static final class Processor {

        private Processor() {
        }

        @Nullable
        public static VastModel prepare(
                @NonNull final Vast vast,
                @Nullable final MediaFiles.Picker mediaFilePicker,
                @Nullable final Icon.Picker iconPicker,
                @Nullable final Companion.Picker companionPicker
        ) {

            VastMediaModel mediaModel = null;
            final MediaFile mediaFile = vast.pickMediaFile(mediaFilePicker);
            final List<TrackingEvent> trackings = new ArrayList<>();
            if (mediaFile != null) {// media file processing for get video ad url

                // Non-streaming delivery starts as IS_LOADING, which makes VastMediaModel report
                // that an event subscriber is required.
                final CacheStatus cacheStatus = mediaFile.delivery == MediaFile.Delivery.STREAMING
                        ? new CacheStatus(CacheStatus.Status.STREAMING)
                        : new CacheStatus(CacheStatus.Status.IS_LOADING);
                mediaModel = new VastMediaModel(mediaFile, cacheStatus);

                if (mediaFile.linear != null) {

                    // Tracking entries are appended in a fixed order: the ad's error URL (a
                    // playback error is VAST error 405) and impressions, video click trackings,
                    // linear tracking events, icon trackings, companion trackings.
                    final VastInline inline = mediaFile.linear.parent;
                    // parent links the linear part back to its inline ad. The error URL has its
                    // [ERRORCODE] macro replaced by 405, and its entry is built with the last flag
                    // set to true, unlike the other entries created here.
                    if (inline != null) {
                        if (inline.error != null) {
                            trackings.add(new TrackingEvent(1, inline.error.url.replace("[ERRORCODE]", "405"), null, true));
                        }
                        for (Impression impression : inline.impressions) {
                            trackings.add(new TrackingEvent(2, impression.value, null, false));
                        }
                    }

                    if (mediaFile.linear.videoClicks != null) {
                        for (Tracking tracking : mediaFile.linear.videoClicks.clickTrackings) { //VideoClicks tracking URL
                            trackings.add(new TrackingEvent(3, tracking.value, null, false));
                        }
                    }

                    if (!mediaFile.linear.trackingEvents.isEmpty()) {// vast inline / wrapper tracking events
                        for (Tracking2 tracking : mediaFile.linear.trackingEvents) {
                            // events with no id here (mute, fullscreen...) are not tracked
                            final TrackingEvent event = TrackingEvent.fromTrackingEvent(tracking);
                            if (event != null) {
                                trackings.add(event);
                            }
                        }
                    }
                }
            }


            // Icons come only from the chosen media file's linear part, so they belong to the same
            // ad as the video.
            final Icon icon = mediaFile == null || mediaFile.linear == null
                    ? null
                    : mediaFile.linear.pickIcon(iconPicker);

            final VastIcon iconModel = icon == null
                    ? null
                    : new VastIcon(icon);

            // With no media file, the companion is picked across all non-skipped ads; with a media
            // file but no linear part, there is no companion.
            final Companion companion = mediaFile == null
                    ? vast.pickCompanion(companionPicker)
                    : mediaFile.linear == null
                    ? null
                    : mediaFile.linear.pickCompanion(companionPicker);

            final CompanionAdModel companionAdModel = companion == null
                    ? null
                    : new CompanionAdModel(companion);

            // Icon and companion URLs are appended after the media trackings, so they are present
            // even when no media file was chosen. Companion impressions come from the companion's
            // tracking events.
            if (iconModel!=null){
                for (String url:iconModel.viewTrackingUrls){//Icon View tracking url
                    trackings.add(new TrackingEvent(4, url, null, false));
                }
                for (String url:iconModel.clickTrackingUrls){//Icon click tracking url
                    trackings.add(new TrackingEvent(5, url, null, false));
                }
            }

            if (companionAdModel!=null){
                for (String url:companionAdModel.impressionUrls){//Companion view tracking url
                    trackings.add(new TrackingEvent(19, url, null, false));
                }

                for (String url:companionAdModel.clickTrackingUrls){//Companion click tracking url
                    trackings.add(new TrackingEvent(6, url, null, false));
                }
            }

            // Returns null only when there is no usable media URL and no companion. For example, a
            // VAST with no media file but a companion yields a model with a null media model,
            // whose trackings hold just the companion's URLs.
            return TextUtils.isEmpty(mediaFile == null ? null : mediaFile.text) && companionAdModel == null
                    ? null
                    : new VastModel(mediaModel, trackings, companionAdModel, iconModel);
        }
    }

    public static class Builder {

        @Nullable
        private VastMediaModel.Builder mediaModelBuilder;

        @Nullable
        private List<TrackingEvent> trackings;

        @Nullable
        private CompanionAdModel companionAdModel;

        @Nullable
        private VastIcon iconModel;

        public Builder() {
        }

        /**
         * The tracking list is shared with the source model, which holds it read-only. The media
         * part is copied into a fresh builder so it can be replaced.
         */
        Builder(@NonNull final VastModel vastModel) {
            if (vastModel.mediaModel != null) {
                this.mediaModelBuilder = vastModel.mediaModel.newBuilder();
            }

            this.trackings = vastModel.trackings;
            this.iconModel = vastModel.iconModel;
            this.companionAdModel = vastModel.companionAdModel;
        }

        @Nullable
        public VastModel build() {

            // Without a tracking list nothing is built, and in the code shown only the copy
            // constructor sets it. A media builder whose build returns null, such as one with an
            // empty URL, produces a model without video.
            if (trackings == null) {
                return null;
            }

            return new VastModel(
                    mediaModelBuilder == null ? null : mediaModelBuilder.build(),
                    trackings,
                    companionAdModel,
                    iconModel
            );
        }

        @NonNull
        public Builder setVastMediaModel(@NonNull final Setter<VastMediaModel.Builder> setter) {

            if (mediaModelBuilder == null) {
                mediaModelBuilder = new VastMediaModel.Builder();
            }

            // The setter receives the current builder, created first if absent, and whatever it
            // returns replaces it. A setter can therefore either change that builder and return
            // it, or supply a new one.
            mediaModelBuilder = setter.set(mediaModelBuilder);

            return this;
        }
    }

    /**
     * Callback used by setVastMediaModel to edit a builder in place or swap it for another.
     */
    public interface Setter<T> {
        T set(@NonNull T t);
    }
}
