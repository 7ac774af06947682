/*
 * Carries a cache state and an optional url between Android components as a Parcelable. The status
 * is written as its enum name and the url after it, and the parcel constructor reads them back in
 * that same order.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.ParcelUtils;

/**
 * @Domain: CacheStatus
 */
public class CacheStatus implements Parcelable {

    /**
     * Names are written to parcels, so renaming a constant breaks reading data written under the
     * old name.
     */
    public enum Status {
        STREAMING,
        IS_LOADING,
        LOADED,
        ERROR,
    }

    @NonNull
    public final Status status;

    @Nullable
    public final String url;


    /**
     * Constructor.
     */
    public CacheStatus(@NonNull final Status status) {
        this(status, null);
    }

    /**
     * Constructor.
     */
    public CacheStatus(@NonNull final Status status,
                       @Nullable final String url) {
        this.status = status;
        this.url = url;
    }

    /**
     * Create new Instance from parcel
     */
    protected CacheStatus(@NonNull Parcel in) {
        // valueOf throws IllegalArgumentException if the string read is not a constant name; the
        // read order must match writeToParcel.
        this.status = Status.valueOf(in.readString());
        this.url = ParcelUtils.readNullableString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.status.name());
        ParcelUtils.writeNullableString(dest, this.url);
    }

    /* Parcelable interface. */

    @NonNull
    public static final Creator<CacheStatus> CREATOR = new CreatorImpl();

    /**
     * Android finds this through the public static CREATOR field when it unparcels a CacheStatus.
     */
    private static class CreatorImpl implements Creator<CacheStatus> {

        @Override
        public CacheStatus createFromParcel(Parcel source) {
            return new CacheStatus(source);
        }

        @Override
        public CacheStatus[] newArray(int size) {
            return new CacheStatus[size];
        }
    }

}
