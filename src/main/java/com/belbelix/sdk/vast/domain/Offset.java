package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Represents an offset of playback's cursor
 */
class Offset implements Parcelable {

  @NonNull
  public static final Creator<Offset> CREATOR = new OffsetCreator();
  @NonNull
  private final Condition condition;

  /**
   * Constructs Offset with given {@link Condition}
   *
   * @param condition the condition at which offset should be satisfied
   */
  private Offset(@NonNull Condition condition) {
    this.condition = condition;
  }

  /**
   * Constructs Offset from a given {@link Parcel}
   */
  private Offset(@NonNull Parcel in) {
    // writeParcelable stores the concrete condition class, so this reads back a PercentCondition
    // or a TimeCondition.
    this.condition = in.readParcelable(Condition.class.getClassLoader());
  }

  /**
   * Creates a new {@link OffsetParser} for this Offset
   *
   * @return a new {@link OffsetParser} for this Offset
   */
  @NonNull
  final OffsetParser newParser() {
    return new OffsetParser(this);
  }

  /**
   * Checks if offset is satisfied at given position
   *
   * @param duration duration
   * @param position position
   * @return true if offset is satisfied, false otherwise
   */
  public boolean isSatisfied(int duration, int position) {
    return condition.isSatisfied(duration, position);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(condition, flags);
  }

  /**
   * Creates instances from Parcels
   */
  static class OffsetCreator implements Creator<Offset> {
    @Override
    public Offset createFromParcel(Parcel in) {
      return new Offset(in);
    }

    @Override
    public Offset[] newArray(int size) {
      return new Offset[size];
    }
  }

  static class OffsetParser {

    @NonNull
    private static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?");
    @NonNull
    private static final Pattern PERCENT_PATTERN = Pattern.compile("((\\d{1,2})|(100))%");
    @Nullable
    private Condition mCondition;

    public OffsetParser(@NonNull Offset offset) {
      // The parser shares this Offset's condition instance rather than reparsing.
      mCondition = offset.condition;
    }

    /**
     * Null, empty or non-matching input leaves mCondition null, and toOffset then returns null.
     */
    OffsetParser(@Nullable String defaultValue) {
      if (!TextUtils.isEmpty(defaultValue)) {
        if (TIME_PATTERN.matcher(defaultValue).matches()) {
          mCondition = parseTime(defaultValue);
        } else if (PERCENT_PATTERN.matcher(defaultValue).matches()) {
          // The percent is stored as a fraction, so "25%" becomes 25 / 100 = 0.25.
          mCondition = new PercentCondition(Float.parseFloat(defaultValue.replace("%", "")) / 100F);
        }
      }
    }

    @Nullable
    private static TimeCondition parseTime(@NonNull String value) {
      final String[] timeParts = value.split(":");
      // A split that does not give exactly three parts yields no condition, not an exception.
      if (timeParts.length != 3) {
        return null;
      } else {
        final int hours = Integer.parseInt(timeParts[0]);
        final int minutes = Integer.parseInt(timeParts[1]);
        final float seconds = Float.parseFloat(timeParts[2]);

        // Hours, minutes and seconds are summed into milliseconds. For "01:02:03.500" that is
        // 3600000 + 120000 + 3500 = 3723500. Two-digit hours keep the sum within int range.
        return new TimeCondition(
            (hours * 60 * 60 * 1000) + (minutes * 60 * 1000) + (int) (seconds * 1000)
        );
      }
    }

    @Nullable
    final Offset toOffset() {
      return mCondition == null ? null : new Offset(mCondition);
    }
  }

  /**
   * Represents an object that it's condition depends on specific parameters
   */
  interface Condition extends Parcelable {

    /**
     * Checks if condition is satisfied given specific parameters
     *
     * @param duration duration
     * @param position current playback position
     * @return true if condition is satisfied, false otherwise
     */
    boolean isSatisfied(int duration, int position);
  }

  /**
   * A {@link Condition} that if satisfied after certain percent of duration has been played
   */
  static class PercentCondition implements Parcelable, Offset.Condition {

    @NonNull
    public static final Creator<PercentCondition> CREATOR = new PercentCreator();
    // stored as a fraction of the duration (0..1)
    private final float percent;

    PercentCondition(@NonNull Parcel in) {
      percent = in.readFloat();
    }

    private PercentCondition(float percent) {
      this.percent = percent;
    }

    @Override
    public boolean isSatisfied(int duration, int position) {
      // Integer division truncates before the strict comparison. With duration 10000 and percent
      // 0.25, position 2600 gives 26 > 25 and is satisfied, while position 2500 gives 25 > 25 and
      // is not. A zero duration throws ArithmeticException.
      return ((position * 100) / duration) > percent * 100;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
      dest.writeFloat(percent);
    }

    /**
     * Creates instances from Parcels
     */
    static class PercentCreator implements Creator<PercentCondition> {
      @Override
      @NonNull
      public PercentCondition createFromParcel(@NonNull Parcel in) {
        return new PercentCondition(in);
      }

      @Override
      @NonNull
      public PercentCondition[] newArray(int size) {
        return new PercentCondition[size];
      }
    }
  }

  /**
   * A {@link Condition} that if satisfied after given time in milliseconds has been played
   */
  static class TimeCondition implements Parcelable, Condition {

    public static final Creator<TimeCondition> CREATOR = new TimeCreator();
    private final int millis;

    TimeCondition(@NonNull Parcel in) {
      millis = in.readInt();
    }

    private TimeCondition(int millis) {
      this.millis = millis;
    }

    @Override
    public boolean isSatisfied(int duration, int position) {
      // Satisfied strictly after the offset. Duration is ignored.
      return position > millis;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
      dest.writeInt(millis);
    }

    /**
     * Creates instances from Parcels
     */
    static class TimeCreator implements Creator<TimeCondition> {
      @Override
      @NonNull
      public TimeCondition createFromParcel(@NonNull Parcel in) {
        return new TimeCondition(in);
      }

      @Override
      @NonNull
      public TimeCondition[] newArray(int size) {
        return new TimeCondition[size];
      }
    }
  }
}
