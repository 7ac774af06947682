package com.belbelix.sdk.consts;

/**
 * The kinds of ad an ad unit serves; the handshake names it.
 */
public enum AdType {
    NATIVE
}
