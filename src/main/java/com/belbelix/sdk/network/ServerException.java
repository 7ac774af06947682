package com.belbelix.sdk.network;

import android.support.annotation.NonNull;

/**
 * The ad server refused a request; the message is the server's.
 */
public class ServerException extends java.io.IOException {

    public ServerException(@NonNull String message) {
        super(message);
    }
}
