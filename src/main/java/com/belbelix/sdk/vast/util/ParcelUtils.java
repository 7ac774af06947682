/*
 * Each write puts an int flag (0 for null, 1 otherwise) before the value, and each read takes that
 * flag first. Reads must therefore run in the same order as the matching writes.
 */
package com.belbelix.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Writes and reads values that may be null: a presence flag, then the value.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeNullableString(@NonNull Parcel parcel, @Nullable String value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeString(value);
        }
    }

    @Nullable
    public static String readNullableString(@NonNull Parcel parcel) {
        // A zero flag returns null without reading more, so the parcel is left at the next field.
        return parcel.readInt() == 0 ? null : parcel.readString();
    }

    public static void writeNullableParcelable(@NonNull Parcel parcel, int flags, @Nullable Parcelable value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            value.writeToParcel(parcel, flags);
        }
    }

    @Nullable
    public static <T extends Parcelable> T readNullableParcelable(@NonNull Parcel parcel, @NonNull Parcelable.Creator<T> creator) {
        // The creator reads the value's own fields straight after the flag, as writeToParcel laid
        // them down.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
