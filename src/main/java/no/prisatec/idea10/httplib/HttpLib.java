/*
 * Sends JSON by HTTP POST and reads the reply as UTF-8 text. stringToUrlNoException turns text
 * into a URL, or into null when the text is not a valid URL. httpPostCall turns every failure into
 * a message and a false result, including a null URL, so a null from the first method can be
 * passed straight in.
 */
package no.prisatec.idea10.httplib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import no.prisatec.idea10.output.Out;
import no.prisatec.idea10.output.Reference;

import org.apache.commons.io.IOUtils;

public class HttpLib {
    /**
     * Returns null when the text is not a valid URL.
     */
    public static URL stringToUrlNoException(String urlString) {
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            // Any text that new URL refuses, such as text without a protocol, ends up as null.
            url = null;
        }
        return url;
    }

    /**
     * Posts the JSON body with the given headers and puts the reply's text in output. A null URL,
     * an IOException or a status outside 2xx adds a message and returns false; it never throws.
     */
    public static boolean httpPostCall(URL url, String body, @Out Reference<String> output, @Out List<String> messages, Map<String, String> headers) {
        boolean success;
        if (url == null) {
            messages.add("Invalid server address.");
            success = false;
        } else {
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Set before the loop, so a Content-Type key in headers replaces this value.
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                // The same timeouts as FileDownloader.
                conn.setConnectTimeout(15 * 1000);
                // Both timeouts are in milliseconds, 15 s each; running out raises an IOException,
                // which is caught below.
                conn.setReadTimeout(15 * 1000);
                // Without doOutput the connection refuses to hand out its output stream.
                conn.setDoOutput(true);
                // The body stream is closed before the status is asked for.
                try (OutputStream outputStream = conn.getOutputStream()) {
                    outputStream.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // The status is read first, since getInputStream throws for 4xx and 5xx replies.
                int status = conn.getResponseCode();
                // A 204 reply with an empty body still counts as success and gives "".
                if (status >= 200 && status < 300) {
                    try (InputStream inputStream = conn.getInputStream()) {
                        output.referenced = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                    }
                    success = true;
                } else {
                    // The body of a failed reply is not read; only the status goes into the
                    // message.
                    messages.add("Call to " + url + " failed with HTTP status " + status + ".");
                    success = false;
                }
            } catch (IOException e) {
                messages.add("Call to " + url + " failed: " + e.getMessage());
                success = false;
            }
        }
        return success;
    }
}
