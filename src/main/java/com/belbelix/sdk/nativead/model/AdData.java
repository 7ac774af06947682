/*
 * Holds a native ad's data in final fields and changes it only by copying. newBuilder seeds a
 * builder from the current values, setters rewrite the builders, and build makes new objects. The
 * VAST tag is optional: without one, VAST edits are skipped and the result has no tag. A tag's
 * model is likewise rebuilt from its own builder on each build.
 */
package com.belbelix.sdk.nativead.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

/**
 * A loaded native ad: its assets, and its VAST tag with the model parsed from it. Copies are made
 * through newBuilder.
 */
public class AdData {

    @NonNull
    public final NativeAdData.AdData coreAdData;
    @Nullable
    public final VastTag vastTag;

    private AdData(@NonNull NativeAdData.AdData coreAdData, @Nullable VastTag vastTag) {
        this.coreAdData = coreAdData;
        this.vastTag = vastTag;
    }

    @Nullable
    public VastModel getVastModel() {
        return vastTag == null ? null : vastTag.vastModel;
    }

    @Nullable
    public VastMediaModel getMediaModel() {
        // Null when there is no tag or the tag has no model yet; otherwise the model's media
        // model.
        final VastModel vastModel = getVastModel();
        return vastModel == null ? null : vastModel.mediaModel;
    }

    @NonNull
    public Builder newBuilder() {
        // The tag is copied into a builder, so editing the result leaves this AdData unchanged;
        // coreAdData is passed as is and shared by both.
        return new Builder(coreAdData, vastTag == null ? null : new VastTag.Builder(vastTag));
    }

    public static class Builder {

        @NonNull
        private final NativeAdData.AdData coreAdData;
        @Nullable
        private VastTag.Builder vastTagBuilder;

        public Builder(@NonNull NativeAdData.AdData coreAdData) {
            // Seeds the tag builder from the core data's vastTag when it has one, so a tagless
            // core gives a tagless AdData.
            this(coreAdData, coreAdData.vastTag == null ? null : new VastTag.Builder(coreAdData.vastTag));
        }

        private Builder(@NonNull NativeAdData.AdData coreAdData, @Nullable VastTag.Builder vastTagBuilder) {
            this.coreAdData = coreAdData;
            this.vastTagBuilder = vastTagBuilder;
        }

        @NonNull
        public Builder setVastTag(@NonNull NativeAdData.Setter<VastTag.Builder> setter) {
            // Without a tag the setter is not called at all, so VAST edits on a tagless ad are
            // dropped.
            if (vastTagBuilder != null) {
                vastTagBuilder = setter.set(vastTagBuilder);
            }
            return this;
        }

        @NonNull
        public AdData build() {
            // Each build makes a new VastTag, and through it a new model, from the current
            // builders.
            return new AdData(coreAdData, vastTagBuilder == null ? null : vastTagBuilder.build());
        }
    }

    /**
     * The ad's VAST document, and the model parsed from it once loaded.
     */
    public static class VastTag {

        @NonNull
        public final String content;
        @Nullable
        public final VastModel vastModel;

        private VastTag(@NonNull String content, @Nullable VastModel vastModel) {
            this.content = content;
            this.vastModel = vastModel;
        }

        public static class Builder {

            @NonNull
            private final String content;
            @Nullable
            private VastModel.Builder vastModelBuilder;

            Builder(@NonNull String content) {
                this.content = content;
            }

            Builder(@NonNull VastTag vastTag) {
                this.content = vastTag.content;
                // A tag without a model gets a null builder; setVastModel then starts from an
                // empty VastModel.Builder.
                this.vastModelBuilder = vastTag.vastModel == null ? null : vastTag.vastModel.newBuilder();
            }

            @NonNull
            public Builder setVastModel(@NonNull VastModel.Setter<VastModel.Builder> setter) {
                // The setter may return a different builder than it received, as
                // NativeAdVastLoader does, and whatever it returns is kept.
                vastModelBuilder = setter.set(vastModelBuilder == null ? new VastModel.Builder() : vastModelBuilder);
                return this;
            }

            @NonNull
            VastTag build() {
                return new VastTag(content, vastModelBuilder == null ? null : vastModelBuilder.build());
            }
        }
    }
}
