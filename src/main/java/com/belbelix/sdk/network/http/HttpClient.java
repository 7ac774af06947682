package com.belbelix.sdk.network.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.network.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks JSON to the ad server, whose base URL is the avo_nativead_server_url setting.
 */
public class HttpClient {

    /**
     * Posts the body to the server's operation and answers its JSON. A refusal (an answer other
     * than 200) is a ServerException with the server's "error".
     */
    @NonNull
    public JSONObject post(@NonNull Context context, @NonNull String operation, @NonNull JSONObject body)
            throws IOException {
        final URL url = new URL(context.getString(R.string.avo_nativead_server_url) + operation);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            final int code = connection.getResponseCode();
            if (code != 200) {
                final InputStream error = connection.getErrorStream();
                String message = "HTTP " + code;
                if (error != null) {
                    try {
                        message = new JSONObject(read(error)).optString("error", message);
                    } catch (JSONException ignored) {
                        // The body is not JSON; keep the status code as the message.
                    }
                }
                throw new ServerException(message);
            }
            return new JSONObject(read(connection.getInputStream()));
        } catch (JSONException e) {
            throw new IOException("Bad answer from " + url, e);
        } finally {
            connection.disconnect();
        }
    }

    @NonNull
    private static String read(@NonNull InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
