package com.belbelix.sdk.vast.domain;

import java.io.IOException;

/**
 * A VAST document that parsed but lacks mandatory parts.
 */
public class SchemaValidationException extends IOException {

    public SchemaValidationException(String message) {
        super(message);
    }
}
