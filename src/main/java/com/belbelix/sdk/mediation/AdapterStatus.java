package com.belbelix.sdk.mediation;

/**
 * Why a mediation adapter ended its load.
 */
public enum AdapterStatus {
    ERROR
}
