/*
 * Decides whether a byte array is a readable zip archive by walking every entry with
 * ZipInputStream. It answers true only when at least one entry exists and no I/O error occurs
 * while reading or closing the stream.
 */
package no.prisatec.idea10;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileChecker  {

    public static boolean isValid(byte[] bytes) {
        ZipInputStream zis = null;
        boolean result;
        try {
            zis = new ZipInputStream(new ByteArrayInputStream(bytes));
            // Bytes that do not begin with an entry header yield null here, so empty or non-zip
            // input returns false.
            ZipEntry nextEntry = zis.getNextEntry();
            if (nextEntry == null) {
                result = false;
            } else {
                // Just to check all pieces of file is readable
                while (nextEntry != null) {
                    nextEntry.getCrc();
                    nextEntry.getCompressedSize();
                    nextEntry.getName();
                    nextEntry = zis.getNextEntry();
                }
                result = true;
            }
        } catch (IOException e) {
            result = false;
        }
        finally {
            try {
                if (zis == null) {
                    // Do nothing
                } else {
                    zis.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }
}
