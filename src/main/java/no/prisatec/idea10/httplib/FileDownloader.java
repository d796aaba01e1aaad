/*
 * Downloads a URL into a caller-supplied byte stream, sending the given request headers, and
 * reports failure through a boolean plus an added error message instead of an exception.
 */
package no.prisatec.idea10.httplib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class FileDownloader {
    public static boolean download(
            String urlString, ByteArrayOutputStream baos,
            List<String> errorList, Map<String, String> headers) {

        boolean success = true;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Connecting and reading each time out after 15 seconds (15 * 1000 ms); a timeout
            // surfaces as an IOException.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.connect();

            try (InputStream inputStream = conn.getInputStream()) {
                IOUtils.copy(inputStream, baos);
            }
        } catch (IOException e) {
            errorList.add("Downloading file failed: " + urlString);
            success = false;
        }
        return success;
    }
}
