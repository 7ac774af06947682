/*
 * Holds one media file of a linear creative, plus a builder that reads it from a MediaFile element
 * or copies a built one. The builder keeps every attribute as a nullable value. build returns null
 * when text, delivery, type, width or height is missing, so a built MediaFile always has these
 * five. The reference to the owning Linear is set only through setLinear before build.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a MediaFile element.
 */
public class MediaFile {

    public final int width;

    public final int height;

    @Nullable
    final String mediaFileId;

    @NonNull
    final Delivery delivery;

    @NonNull
    public final String type;

    @Nullable
    private final Integer bitrate;

    @Nullable
    private final Boolean scalable;

    @Nullable
    private final Boolean maintainAspectRatio;

    @NonNull
    final String text;

    /**
     * Null unless setLinear was called on the builder before build.
     */
    @Nullable
    final Linear linear;

    /**
     * width and height arrive as ints, unboxed in build from the builder's Integer fields after
     * its null check.
     */
    MediaFile(@Nullable String id,
              @NonNull Delivery delivery,
              @NonNull String type,
              @Nullable Integer bitrate,
              int width,
              int height,
              @Nullable Boolean scalable,
              @Nullable Boolean maintainAspectRatio,
              @NonNull String text,
              @Nullable Linear linear) {

        this.mediaFileId = id;
        this.delivery = delivery;
        this.text = text;
        this.type = type;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.linear = linear;
    }

    @NonNull
    final MediaFileBuilder toBuilder() {
        return new MediaFileBuilder(this);
    }

    enum Delivery {
        STREAMING, PROGRESSIVE;

        /**
         * Matches names ignoring case, so "progressive" gives PROGRESSIVE. Null or any other value
         * gives null, which later makes build return null.
         */
        @Nullable
        public static Delivery fromString(@Nullable final String string) {
            for (Delivery delivery : values()) {
                if (delivery.name().equalsIgnoreCase(string)) {
                    return delivery;
                }
            }

            return null;
        }
    }

    static class MediaFileBuilder {

        @Nullable
        private final String mediaFileId;

        @Nullable
        private final Delivery delivery;

        @Nullable
        private final String type;

        @Nullable
        private final Integer bitrate;

        @Nullable
        private final Integer width;

        @Nullable
        private final Integer height;

        @Nullable
        private final Boolean scalable;

        @Nullable
        private final Boolean maintainAspectRatio;

        @Nullable
        private final String text;

        @Nullable
        private Linear linear;

        /**
         * linear is not copied, so the copy has no owning Linear until setLinear is called.
         */
        private MediaFileBuilder(@NonNull MediaFile mediaFile) {
            mediaFileId = mediaFile.mediaFileId;
            delivery = mediaFile.delivery;
            type = mediaFile.type;
            bitrate = mediaFile.bitrate;
            width = mediaFile.width;
            height = mediaFile.height;
            scalable = mediaFile.scalable;
            maintainAspectRatio = mediaFile.maintainAspectRatio;
            text = mediaFile.text;
        }

        /**
         * Attributes must be read while the parser is still on the start tag, before readText
         * moves it.
         */
        MediaFileBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "MediaFile");

            mediaFileId = parser.getAttributeValue(null, "id");
            delivery = Delivery.fromString(parser.getAttributeValue(null, "delivery"));
            type = parser.getAttributeValue(null, "type");
            bitrate = XmlAttributes.readInteger(parser, "bitrate");
            width = XmlAttributes.readInteger(parser, "width");
            height = XmlAttributes.readInteger(parser, "height");
            scalable = XmlAttributes.readBoolean(parser, "scalable");
            maintainAspectRatio = XmlAttributes.readBoolean(parser, "maintainAspectRatio");

            text = XmlAttributes.readText(parser);

            // Confirms the parser ends on this element's end tag, so the enclosing loop resumes at
            // the next sibling.
            parser.require(XmlPullParser.END_TAG, null, "MediaFile");
        }

        @NonNull
        public MediaFileBuilder setLinear(@Nullable Linear linear) {
            this.linear = linear;
            return this;
        }

        @Nullable
        final MediaFile build() {
            // id, bitrate, scalable and maintainAspectRatio may be missing; the other five may
            // not. Example: delivery "streaming", a type and text but no height gives null.
            if (text == null || delivery == null || type == null || width == null || height == null) {
                return null;
            }

            return new MediaFile(mediaFileId, delivery, type, bitrate, width, height, scalable,
                    maintainAspectRatio, text, linear);
        }
    }

}
