package com.belbelix.sdk.nativead.mediation;

import android.support.annotation.NonNull;

/**
 * An ad that loads in phases: its resources first, then, if video is allowed, a check of its
 * video; the listener decides between the phases whether the video is used, and then finishes
 * the load.
 */
public interface PhasedLoadable {

    interface Listener {
        void onResourcesLoaded(@NonNull PhasedLoadable loadable);

        void onVideoChecked(boolean videoAvailable, @NonNull PhasedLoadable loadable);
    }

    void checkVideo(@NonNull Listener listener);

    boolean isVideoAllowed();

    void notifyLoaded();

    boolean isVideoAvailable();

    void prepareVideo(boolean videoAvailable);
}
