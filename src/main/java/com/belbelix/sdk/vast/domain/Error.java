/*
 * Holds an error-tracking URL read from an Error element's text, and reports errors to it.
 * fireError adds the given error code through TrackingUrlBuilder, then opens the resulting URL on
 * a new thread. It closes the stream without reading it, so only the request itself matters.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.UrlStreams;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Error {

    @NonNull
    final String url;

    Error(@NonNull String url) {
        this.url = url;
    }

    static class ErrorBuilder {

        @Nullable
        private final String url;

        private ErrorBuilder(@NonNull Error error) {
            this.url = error.url;
        }

        ErrorBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Error");
            this.url = XmlAttributes.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "Error");
        }

        @Nullable
        final Error build() {
            // A builder whose text was null builds no Error.
            return url == null ? null : new Error(url);
        }
    }


    @NonNull
    final ErrorBuilder toBuilder() {
        return new ErrorBuilder(this);
    }

    final void fireError(final int errorCode) {
        // Each call starts its own thread, so fireError returns before the request is made or
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream;
                try {
                    final TrackingUrlBuilder trackingUrlBuilder = TrackingUrlBuilder.create(url);
                    trackingUrlBuilder.errorCode = errorCode;
                    inputStream = UrlStreams.openStream(trackingUrlBuilder.build());
                } catch (IOException ignored) {
                    VASTLog.d("Failed to hit tracking endpoint <" + url + ">");
                    return;
                }
                // The response body is never read. The stream is closed at once, and a failure to
                // close it is ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }
}
