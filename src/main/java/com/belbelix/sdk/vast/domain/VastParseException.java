package com.belbelix.sdk.vast.domain;

import java.io.IOException;

/**
 * A VAST document that is not well-formed XML.
 */
public class VastParseException extends IOException {

    public VastParseException(Throwable cause) {
        super(cause);
    }
}
