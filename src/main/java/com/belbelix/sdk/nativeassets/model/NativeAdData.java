/*
 * Turns the ad server's JSON answer for one native ad into final fields. Every optional string is
 * read through optString, so a missing key or a JSON null becomes a Java null rather than text.
 * Nested objects (starRating, adChoice, template) are built only when their key holds a JSON
 * object. Each Image starts with only a URL; its drawable and pixel size are the only non-final
 * fields, and they are filled in later. The destination URL stays private and is used only by
 * openDestinationUrl.
 */
package com.belbelix.sdk.nativeassets.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.internal.listeners.OpenUrlClickListener;
import com.belbelix.sdk.json2view.DynamicLayoutTemplate;

import org.json.JSONObject;

/**
 * A native ad as the ad server answers it: its assets, and where a click leads.
 */
public class NativeAdData {

    @NonNull
    public final AdData adData;
    @Nullable
    private final String destinationUrl;

    public NativeAdData(@NonNull JSONObject ad) {
        adData = new AdData(ad);
        // May stay null; openDestinationUrl passes it on as it is.
        destinationUrl = optString(ad, "destinationUrl");
    }

    /**
     * Opens where the ad leads, in the app that shows such links.
     */
    public void openDestinationUrl(@NonNull Context context) {
        OpenUrlClickListener.open(context, destinationUrl);
    }

    @Nullable
    private static String optString(@NonNull JSONObject json, @NonNull String name) {
        // isNull is true both for a missing key and for a JSON null, so both give null. optString
        // alone would give empty text for a missing key.
        return json.isNull(name) ? null : json.optString(name);
    }

    /**
     * Changes a value through its builder; returns the builder.
     */
    public interface Setter<T> {
        T set(@NonNull T value);
    }

    /**
     * The assets. The resource loader fills in the images' drawables.
     */
    public static class AdData {

        @Nullable
        public final Image icon;
        @Nullable
        public final Image image;
        @Nullable
        public final String title;
        @Nullable
        public final String text;
        @Nullable
        public final String callToAction;
        @Nullable
        public final Rating starRating;
        @Nullable
        public final AdChoice adChoice;
        /**
         * The VAST document of the ad's video, if it has one.
         */
        @Nullable
        public final String vastTag;
        /**
         * The layout of the ad's view, for dynamic ad views.
         */
        @Nullable
        public final DynamicLayoutTemplate template;

        AdData(@NonNull JSONObject ad) {
            // Image.from answers null for a null URL, so icon and image are null exactly when the
            // key is missing or null; an empty string still yields an Image.
            icon = Image.from(optString(ad, "iconUrl"));
            image = Image.from(optString(ad, "imageUrl"));
            title = optString(ad, "title");
            text = optString(ad, "text");
            callToAction = optString(ad, "callToAction");
            final JSONObject rating = ad.optJSONObject("starRating");
            // optDouble answers NaN for a missing or non-numeric field, so {"value":4} gives a
            // Rating with scale NaN and value 4.0.
            starRating = rating == null ? null : new Rating(rating.optDouble("scale"), rating.optDouble("value"));
            final JSONObject choice = ad.optJSONObject("adChoice");
            // An adChoice object may carry a null icon, a null clickUrl, or both.
            adChoice = choice == null ? null
                    : new AdChoice(Image.from(optString(choice, "iconUrl")), optString(choice, "clickUrl"));
            vastTag = optString(ad, "vastTag");
            final JSONObject layout = ad.optJSONObject("template");
            template = layout == null ? null : new DynamicLayoutTemplate(layout);
        }

        /**
         * url is never null, because from() filters null out; drawable and sizePixels stay null
         * until the resource loader decodes the image.
         */
        public static class Image {
            @NonNull
            public final String url;
            @Nullable
            public Drawable drawable;
            @Nullable
            public Size sizePixels;

            private Image(@NonNull String url) {
                this.url = url;
            }

            @Nullable
            static Image from(@Nullable String url) {
                return url == null ? null : new Image(url);
            }
        }

        /**
         * Pixel dimensions of the decoded bitmap, for example 320 by 50.
         */
        public static class Size {
            public final int width;
            public final int height;

            public Size(int width, int height) {
                this.width = width;
                this.height = height;
            }
        }

        /**
         * Holds the values as sent, with no range check; for example scale 5 and value 4.5.
         */
        public static class Rating {
            public final double scale;
            public final double value;

            Rating(double scale, double value) {
                this.scale = scale;
                this.value = value;
            }
        }

        public static class AdChoice {
            @Nullable
            public final Image icon;
            @Nullable
            public final String clickUrl;

            AdChoice(@Nullable Image icon, @Nullable String clickUrl) {
                this.icon = icon;
                this.clickUrl = clickUrl;
            }
        }
    }
}
