/*
 * Flattens a parsed Companion into a parcelable snapshot of its size, resource type name,
 * click-through URL and two URL lists, so it can be passed between Android components. One
 * constructor builds the snapshot from the Companion and the private one rebuilds it from a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order for the round
 * trip to work.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.belbelix.sdk.vast.util.ParcelUtils;

public class CompanionAdModel implements Parcelable {

    @NonNull
    public static final Creator<CompanionAdModel> CREATOR = new CompanionAdModelCreator();

    /**
     * Companion width
     */
    public final int width;

    /**
     * Companion height
     */
    public final int height;

    /**
     * Companion resource type
     */
    @NonNull
    public final String resourceType;

    /**
     * List of urls to be tracked when consumer has render the companion
     */
    @NonNull
    List<String> impressionUrls;

    /**
     * Companion click-through Url
     */
    @Nullable
    public final String clickThroughUrl;

    /**
     * Companion click-tracking Urls
     */
    @NonNull
    final List<String> clickTrackingUrls;

    CompanionAdModel(@NonNull final Companion companion) {
        this.width = companion.width;
        this.height = companion.height;
        this.impressionUrls = new ArrayList<>();
        this.resourceType = companion.resources.name;
        // impressionUrls are taken from the URLs of all the Companion's tracking events, with no
        // filtering by event type; click-tracking URLs come from each Tracking's value.
        for (Tracking2 tracking2 : companion.trackingEvents) {
            this.impressionUrls.add(tracking2.url);
        }

        this.clickThroughUrl = companion.clickThrough;

        final List<String> clickTrackingUrls = new ArrayList<>(companion.clickTrackings.size());
        for (final Tracking clickTracking : companion.clickTrackings) {
            clickTrackingUrls.add(clickTracking.value);
        }
        // Click trackings are wrapped read-only here, while impressionUrls stays a plain
        // ArrayList; after a parcel round trip both lists are read-only.
        this.clickTrackingUrls = Collections.unmodifiableList(clickTrackingUrls);
    }

    private CompanionAdModel(@NonNull final Parcel in) {

        // Read order mirrors writeToParcel exactly: two ints, the resource type, the nullable
        // click-through, click trackings, then impressions. Swapping any two of these breaks
        // decoding.
        width = in.readInt();
        height = in.readInt();
        resourceType = in.readString();
        clickThroughUrl = ParcelUtils.readNullableString(in);
        clickTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
        impressionUrls = Collections.unmodifiableList(in.createStringArrayList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {

        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(resourceType);
        // Written through ParcelUtils so that a null click-through survives the round trip; the
        // reader uses the matching readNullableString.
        ParcelUtils.writeNullableString(dest, clickThroughUrl);
        dest.writeStringList(clickTrackingUrls);
        dest.writeStringList(impressionUrls);
    }

    static class CompanionAdModelCreator implements Parcelable.Creator<CompanionAdModel> {

        @Override
        public CompanionAdModel createFromParcel(@NonNull final Parcel source) {
            return new CompanionAdModel(source);
        }

        @Override
        public CompanionAdModel[] newArray(final int size) {
            return new CompanionAdModel[size];
        }
    }
}
