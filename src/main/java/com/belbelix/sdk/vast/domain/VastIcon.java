/*
 * Converts a parsed icon into a Parcelable value with resource URL, size, offset and view and
 * click tracking URLs. The conversion constructor flattens the click trackers to their string
 * values, and the Parcel constructor reads the fields back in the order writeToParcel writes them.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VastIcon implements Parcelable {

  @NonNull
  public final String resourceUrl;
  @NonNull
  public final List<String> viewTrackingUrls;
  @Nullable
  public final String clickThroughUrl;
  @NonNull
  public final List<String> clickTrackingUrls;
  public final int width;
  public final int height;
  public final int offset;

  VastIcon(@NonNull final Icon icon) {
    width = icon.width;
    height = icon.height;
    // A missing offset becomes 0.
    offset = icon.offset != null ? icon.offset : 0;

    resourceUrl = icon.resources.name;
    // The read-only wrapper is a view of the icon's list and does not copy it.
    viewTrackingUrls = Collections.unmodifiableList(icon.viewTrackings);

    // With no click element, clickThroughUrl is null and clickTrackingUrls is an empty list.
    if (icon.clicks != null) {
      clickThroughUrl = icon.clicks.url;

      // Only the value of each click tracker is kept, in the original order.
      final ArrayList<String> _clickTrackings = new ArrayList<>(icon.clicks.clickTrackers.size());
      for (final Tracking clickTracking : icon.clicks.clickTrackers) {
        _clickTrackings.add(clickTracking.value);
      }
      clickTrackingUrls = Collections.unmodifiableList(_clickTrackings);
    } else {
      clickThroughUrl = null;
      clickTrackingUrls = Collections.emptyList();
    }
  }

  /**
   * The reads must match the write order in writeToParcel: width, height, offset, resource URL,
   * view URLs, click-through and click URLs.
   */
  private VastIcon(@NonNull final Parcel in) {
    width = in.readInt();
    height = in.readInt();
    offset = in.readInt();
    resourceUrl = in.readString();
    viewTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
    // Paired with writeNullableString in writeToParcel, so a null click-through URL survives the
    // round trip.
    clickThroughUrl = ParcelUtils.readNullableString(in);
    clickTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull final Parcel dest, int flags) {
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeInt(offset);
    dest.writeString(resourceUrl);
    dest.writeStringList(viewTrackingUrls);
    ParcelUtils.writeNullableString(dest, clickThroughUrl);
    dest.writeStringList(clickTrackingUrls);
  }

  @NonNull
  public static final Parcelable.Creator<VastIcon> CREATOR = new IconCreator();

  static class IconCreator implements Parcelable.Creator<VastIcon> {

    @NonNull
    @Override
    public VastIcon createFromParcel(@NonNull final Parcel source) {
      return new VastIcon(source);
    }

    @NonNull
    @Override
    public VastIcon[] newArray(int size) {
      return new VastIcon[size];
    }
  }

}
