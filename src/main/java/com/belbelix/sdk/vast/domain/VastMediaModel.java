/*
 * Carries the chosen media URL, an optional click-through URL and a cache status to the video
 * consumer, and can be sent through a Parcel. The package constructor takes the URL from a
 * MediaFile's text and the click-through from its linear video clicks. The Builder copies or
 * reconstructs a model, and it is also the path used when reading from a Parcel, so parcel
 * decoding applies the Builder's checks. Write and read order must stay aligned: media URL,
 * nullable click-through, then nullable cache status.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.vast.util.ParcelUtils;

/**
 * Model class containing necessary information for the VAST media consumer.
 */
public class VastMediaModel implements Parcelable {

    @NonNull
    public static final Creator<VastMediaModel> CREATOR = new MediaModelCreator();

    /**
     * Media File URL
     */
    @NonNull
    public final String mediaUrl;

    /**
     * Click-Through URL
     */
    @Nullable
    public final String videoClickThroughUrl;

    /**
     * Media cacheStatus information
     */
    @NonNull
    public final CacheStatus cacheStatus;

    VastMediaModel(@NonNull final MediaFile mediaFile, @NonNull final CacheStatus cacheStatus) {

        // Any of linear, videoClicks and clickThrough may be null, and any null along that chain
        // yields a null click-through instead of an exception.
        this(mediaFile.text, mediaFile.linear == null ? null : mediaFile.linear.videoClicks == null ? null : mediaFile.linear.videoClicks.clickThrough == null ? null :
                mediaFile.linear.videoClicks.clickThrough.value, cacheStatus);
    }

    @VisibleForTesting
    VastMediaModel(@NonNull final String mediaUrl, @Nullable final String videoClickThroughUrl, @NonNull final CacheStatus cacheStatus) {

        this.mediaUrl = mediaUrl;
        this.videoClickThroughUrl = videoClickThroughUrl;
        this.cacheStatus = cacheStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isVastEventSubscriberRequired() {

        // True for any status other than STREAMING or LOADED, for example IS_LOADING.
        return cacheStatus.status != CacheStatus.Status.STREAMING && cacheStatus.status != CacheStatus.Status.LOADED;
    }

    public VastMediaModel.Builder newBuilder() {
        return new VastMediaModel.Builder(this);
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {

        dest.writeString(mediaUrl);
        ParcelUtils.writeNullableString(dest, videoClickThroughUrl);
        ParcelUtils.writeNullableParcelable(dest, flags, cacheStatus);
    }

    static class MediaModelCreator implements Creator<VastMediaModel> {
        @Override
        public VastMediaModel createFromParcel(final Parcel source) {
            // Because decoding goes through the Builder, an empty media URL yields null here and a
            // missing cache status becomes STREAMING.
            return new VastMediaModel.Builder(source).build();
        }

        @Override
        public VastMediaModel[] newArray(final int size) {
            return new VastMediaModel[size];
        }
    }

    public static class Builder {

        @Nullable
        private String mediaUrl;

        @Nullable
        private String videoClickThroughUrl;

        @Nullable
        private CacheStatus cacheStatus;

        Builder() {
        }

        Builder(@NonNull final VastMediaModel mediaModel) {
            this.mediaUrl = mediaModel.mediaUrl;
            this.videoClickThroughUrl = mediaModel.videoClickThroughUrl;
            this.cacheStatus = mediaModel.cacheStatus;
        }

        private Builder(@NonNull final Parcel in) {

            mediaUrl = in.readString();
            videoClickThroughUrl = ParcelUtils.readNullableString(in);
            cacheStatus = ParcelUtils.readNullableParcelable(in, CacheStatus.CREATOR);
        }

        /**
         * Returns null when the media URL is null or empty. A missing cache status defaults to
         * STREAMING, and that default is also stored back in the builder.
         */
        @Nullable
        public VastMediaModel build() {

            if (TextUtils.isEmpty(mediaUrl)) {
                return null;
            }

            if (cacheStatus == null) {
                cacheStatus = new CacheStatus(CacheStatus.Status.STREAMING);
            }

            return new VastMediaModel(mediaUrl, videoClickThroughUrl, cacheStatus);
        }

        @NonNull
        public Builder setCacheStatus(@NonNull final CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        @NonNull
        public Builder setMediaUrl(@NonNull final String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        @NonNull
        public Builder setVideoClickThroughUrl(@NonNull final String videoClickThroughUrl) {
            this.videoClickThroughUrl = videoClickThroughUrl;
            return this;
        }
    }
}
