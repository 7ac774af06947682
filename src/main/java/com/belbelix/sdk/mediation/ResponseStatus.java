package com.belbelix.sdk.mediation;

/**
 * Why an ad request ended as it did, as the SDK hands it to its callbacks.
 */
public class ResponseStatus {
}
