/*
 * Holds one runtime tracking event: a numeric event id, a URL, an optional offset and fired and
 * enabled flags. fromTrackingEvent converts a parsed tracking entry to this form and drops event
 * types with no numeric id. The object is Parcelable; writeToParcel and the private Parcel
 * constructor must keep the same field order.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TrackingEvent implements Parcelable {

  @NonNull
  public final String url;
  @Nullable
  public final Offset tracker;
  public final int eventId;
  /**
   * fired is fixed at construction, while enabled is public and mutable and starts false.
   */
  private final boolean fired;
  public boolean enabled;

  TrackingEvent(final int eventId,
                @NonNull final String url,
                @Nullable final Offset offset,
                final boolean fired) {
    this.eventId = eventId;
    this.url = url;
    tracker = offset;
    this.fired = fired;
  }

  /**
   * Maps each handled event type to a fixed id from 7 to 18, for example START to 8 and SKIP to
   * 18; any other type gives -1.
   */
  private static int toEventId(@NonNull final TrackingEvent2 type) {
    switch (type) {
      case CREATIVE_VIEW:
        return 7;
      case START:
        return 8;
      case FIRST_QUARTILE:
        return 9;
      case MID_POINT:
        return 10;
      case THIRD_QUARTILE:
        return 11;
      case COMPLETE:
        return 12;
      case PAUSE:
        return 13;
      case RESUME:
        return 14;
      case CLOSE:
        return 15;
      case CLOSE_LINEAR:
        return 16;
      case PROGRESS:
        return 17;
      case SKIP:
        return 18;
      default:
        return -1;
    }
  }

  @Nullable
  public static TrackingEvent fromTrackingEvent(@NonNull final Tracking2 trackingEvent) {

    final int eventId = toEventId(trackingEvent.event);

    // Unmapped types return null; new events always start with fired false.
    return eventId == -1 ? null :
        new TrackingEvent(eventId, trackingEvent.url, trackingEvent.offset, false);
  }

  /**
   * A freshly converted event is not pending until a caller sets enabled to true, and it stays not
   * pending once constructed as fired.
   */
  public boolean isPending() {
    return !fired && enabled;
  }

  /**
   * With no offset the event matches any position; otherwise the result comes from
   * Offset.isSatisfied.
   */
  public boolean matchesOffset(final int contentDuration, final int position) {
    return tracker == null || tracker.isSatisfied(contentDuration, position);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull final Parcel dest, final int flags) {
    // The write order (id, url, offset, fired, enabled) must match the reads in the Parcel
    // constructor, because a Parcel has no field names.
    dest.writeInt(eventId);
    dest.writeString(url);
    dest.writeParcelable(tracker, flags);
    dest.writeByte(fired ? (byte) 1 : (byte) 0);
    dest.writeByte(enabled ? (byte) 1 : (byte) 0);
  }

  private TrackingEvent(@NonNull final Parcel in) {
    eventId = in.readInt();
    url = in.readString();
    // The Offset class loader is needed so that the nested Parcelable can be unmarshalled.
    tracker = in.readParcelable(Offset.class.getClassLoader());
    fired = in.readByte() != 0;
    enabled = in.readByte() != 0;
  }

  @NonNull
  public static final Creator<TrackingEvent> CREATOR = new TrackingEventCreator();

  static class TrackingEventCreator implements Creator<TrackingEvent> {
    @NonNull
    @Override
    public TrackingEvent createFromParcel(@NonNull final Parcel source) {
      return new TrackingEvent(source);
    }

    @NonNull
    @Override
    public TrackingEvent[] newArray(final int size) {
      return new TrackingEvent[size];
    }
  }
}
