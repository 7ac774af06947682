/*
 * Chooses the media file to play by sorting candidates by how close their pixel area is to the
 * screen's area. It then returns the first one whose MIME type matches the supported video
 * pattern.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * MediaPicker to return the first supported mime type
 */
@Keep
public class MediaPicker implements MediaFiles.Picker {

    /**
     * matches needs the whole type to fit, and (?i) applies only after "video/": "video/MP4" and
     * "video/x-matroska" pass, while "VIDEO/mp4" does not.
     */
    @NonNull
    private static final String SUPPORTED_VIDEO_TYPE_REGEX = "video/.*(?i)(mp4|3gpp|mp2t|webm|matroska)";

    private final int deviceArea;


    /**
     * Constructor. Keeps the device area for size comparisons.
     */
    public MediaPicker(@NonNull Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.deviceArea = displayMetrics.widthPixels * displayMetrics.heightPixels;
    }


    /* Picker implementation. */

    @Override
    @Nullable
    public MediaFile pickMediaFile(@NonNull List<MediaFile> mediaFiles) {
        // Choose the first file that matches the 'SUPPORTED_VIDEO_TYPE_REGEX'
        if (!mediaFiles.isEmpty()) {
            // Sorts the caller's list in place. With a 1920x1080 screen (2073600 px), a 1920x1080
            // file has distance 0 and comes before a 1280x720 file, whose distance is 1152000.
            Collections.sort(mediaFiles, new SizeComparator());
            for (MediaFile mediaFile : mediaFiles) {
                if (mediaFile.type.matches(SUPPORTED_VIDEO_TYPE_REGEX)) {
                    return mediaFile;
                }
            }
        }
        return null;
    }

    /**
     * Size comparator based on deviceArea
     */
    class SizeComparator implements Comparator {

        public int compareArea(@NonNull MediaFile lhs, @NonNull MediaFile rhs) {
            final int areaLhs = lhs.width * lhs.height;
            final int areaRhs = rhs.width * rhs.height;
            final int distanceLhs = Math.abs(areaLhs - deviceArea);
            final int distanceRhs = Math.abs(areaRhs - deviceArea);
            // Returns -1, 0 or 1 from comparing the distances, so files with equal distance keep
            // their relative order under the stable sort.
            return distanceLhs < distanceRhs ? -1 : (distanceLhs > distanceRhs) ? 1 : 0;
        }

        @Override
        public int compare(@NonNull Object lhs, @NonNull Object rhs) {
            return compareArea((MediaFile) lhs, (MediaFile) rhs);
        }
    }
}
