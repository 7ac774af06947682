package com.belbelix.sdk.nativead;

/**
 * A native ad placed among a list's rows; its view type index (0 to 9) tells the list which ad
 * rows can share views.
 */
public abstract class PlacedNativeAd extends NativeAd {
    public int viewTypeIndex;
}
