/*
 * Base for creatives that share an optional creative id, size and content type, paired with a
 * generic builder whose setters can be chained. A subclass builder supplies self and create; build
 * forwards the stored shared fields to create, which may return null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

abstract class Creative2 {

    @Nullable
    final String creativeId;

    @Nullable
    final Integer size;

    @Nullable
    final String contentType;

    protected Creative2(@Nullable String creativeId,
                        @Nullable Integer size,
                        @Nullable String contentType) {
        this.creativeId = creativeId;
        this.size = size;
        this.contentType = contentType;
    }

    /**
     * T is the concrete builder type, which lets setSize, setCreativeId and setContentType return
     * it without casts. R is the creative type the builder produces.
     */
    abstract static class CreativeBuilder<T extends CreativeBuilder<T, R>, R extends Creative2> {

        @Nullable
        private String creativeId;

        @Nullable
        private Integer size;

        @Nullable
        private String contentType;

        CreativeBuilder() {
        }

        CreativeBuilder(@NonNull Creative2 creative) {
            this.creativeId = creative.creativeId;
            this.size = creative.size;
            this.contentType = creative.contentType;
        }

        @NonNull
        public T setSize(@Nullable Integer size) {
            this.size = size;
            return self();
        }

        @NonNull
        public T setCreativeId(@Nullable String creativeId) {
            this.creativeId = creativeId;
            return self();
        }

        @NonNull
        abstract T self();

        @NonNull
        public T setContentType(@Nullable String contentType) {
            this.contentType = contentType;
            return self();
        }

        @Nullable
        protected abstract R create(@Nullable String creativeId,
                                    @Nullable Integer size,
                                    @Nullable String contentType);

        /**
         * Can be called more than once; each call passes the current field values to create.
         */
        @Nullable
        final R build() {
            return create(creativeId, size, contentType);
        }
    }
}
