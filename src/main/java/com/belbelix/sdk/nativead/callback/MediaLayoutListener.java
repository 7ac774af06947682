package com.belbelix.sdk.nativead.callback;

/**
 * Hears an ad's video start and end in its media view.
 */
public interface MediaLayoutListener {

    void onVideoStarted();

    void onVideoCompleted();
}
