/*
 * Sends one blocking JSON POST per call over HttpURLConnection and reads the whole reply into a
 * UTF-8 string. Each call opens its own connection and always disconnects it in the outer finally,
 * so nothing carries over from one call to the next. The calling thread waits until the reply is
 * read or a timeout or error ends the call.
 */
package com.beldevex.network;

import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Posts a JSON body and returns the reply body. A status outside 2xx is thrown as
 * HttpResponseException, a connect or read timeout as SocketTimeoutException, and any other
 * failure as IOException.
 */
public class HttpTransport {

    /**
     * Used for connecting and again for each read, so a slow reply can take longer than 30 seconds
     * in total as long as data keeps arriving.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public String post(String url, String json) throws IOException {
        Charset utf8 = Charset.forName("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] body = json.getBytes(utf8);
            // The body is not buffered first but streamed with this exact length, which must match
            // the bytes written.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            // Reading the status sends the request if it has not gone yet; a 404, for example,
            // becomes HttpResponseException here before any body is read.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpResponseException(status, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                return new String(reply.toByteArray(), utf8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
