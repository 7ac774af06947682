package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.util.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a ListView's ads go: the rows the positioning gives for its item count, and the ads
 * placed at some of them. Changes are made by building a new layout upon the old one; the ads
 * placed at rows that stay ad rows are kept.
 */
public class StreamAdLayout {

    /**
     * The placed ads by row.
     */
    @NonNull
    final SparseArrayCompat<AdSlot> adSlots;
    /**
     * The rows that take ads, ascending; each is followed by an item of the wrapped list.
     */
    @NonNull
    final List<Integer> positions;
    final int originalCount;
    @Nullable
    private final StreamAdPositioning positioning;

    private StreamAdLayout(@NonNull Builder builder) {
        positioning = builder.positioning;
        originalCount = builder.originalCount;
        positions = new ArrayList<>();
        if (positioning != null) {
            int row = positioning.isAdPosition(0) ? 0 : positioning.nextAdPosition(0, Integer.MAX_VALUE);
            while (row != -1 && row < originalCount + positions.size()) {
                positions.add(row);
                row = positioning.nextAdPosition(row, Integer.MAX_VALUE);
            }
        }
        adSlots = new SparseArrayCompat<>();
        for (int i = 0; i < builder.adSlots.size(); i++) {
            if (positions.contains(builder.adSlots.keyAt(i))) {
                adSlots.put(builder.adSlots.keyAt(i), builder.adSlots.valueAt(i));
            }
        }
    }

    @NonNull
    public Builder buildUpon() {
        final Builder builder = new Builder();
        builder.positioning = positioning;
        builder.originalCount = originalCount;
        builder.adSlots = adSlots.clone();
        return builder;
    }

    /**
     * Whether an ad is placed at the row.
     */
    public boolean isAdPosition(int position) {
        return adSlots.get(position) != null;
    }

    /**
     * The rows of the list: the wrapped items and the placed ads.
     */
    public int getAdjustedCount() {
        return originalCount + adSlots.size();
    }

    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + "StreamAdLayout (count:" + originalCount + ", ad rows:" + positions + ")");
        for (int i = 0; i < adSlots.size(); i++) {
            adSlots.valueAt(i).ad.dump(pw, prefix + "  " + adSlots.keyAt(i) + " ");
        }
    }

    public static class Builder {
        @Nullable
        public StreamAdPositioning positioning;
        public int originalCount;
        @NonNull
        SparseArrayCompat<AdSlot> adSlots = new SparseArrayCompat<>();

        @NonNull
        public StreamAdLayout build() {
            return new StreamAdLayout(this);
        }
    }

    /**
     * An ad placed at a row.
     */
    public static class AdSlot {
        @NonNull
        public final LoadingNativeAd ad;

        AdSlot(@NonNull LoadingNativeAd ad) {
            this.ad = ad;
        }
    }
}
