/*
 * Extracts a zip held in memory into a directory. ZipFileChecker first judges whether the bytes
 * are a zip. The entries are then streamed one by one, and each target path is checked before a
 * folder is made or the entry's bytes are read through ZipUtility.readFile and written. The first
 * failure stops the loop, and files written before it stay on disk.
 */
package no.prisatec.idea10;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import no.prisatec.idea10.output.Out;

import org.apache.commons.io.FileUtils;

public class UnzipUtility {
    /**
     * Writes every entry of the zip under directory, creating its folders. Bytes that are no valid
     * zip, and an entry whose path would leave the directory, are refused with a message.
     */
    public static boolean unzip(byte[] zip, File directory, @Out List<String> messages) {
        boolean success = ZipFileChecker.isValid(zip);
        if (!success) {
            messages.add("Not a valid zip file.");
        } else {
            try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zip))) {
                // The separator is appended so that a sibling folder such as out2 does not count
                // as lying inside out.
                String basePath = directory.getCanonicalPath() + File.separator;
                for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null && success; entry = zipInputStream.getNextEntry()) {
                    File file = new File(directory, entry.getName());
                    // Canonical paths resolve "..". With directory /tmp/out, the entry
                    // "../escaped.txt" becomes /tmp/escaped.txt, which lacks the /tmp/out/ prefix
                    // and is refused. An entry that resolves to the directory itself is refused
                    // too.
                    if (!file.getCanonicalPath().startsWith(basePath)) {
                        messages.add("Zip entry is outside the target directory: " + entry.getName());
                        success = false;
                    } else if (entry.isDirectory()) {
                        FileUtils.forceMkdir(file);
                    } else {
                        byte[] bytes = ZipUtility.readFile(zipInputStream, messages);
                        // A null from readFile counts as failure and ends the loop through its
                        // condition.
                        success = bytes != null;
                        if (success) {
                            FileUtils.writeByteArrayToFile(file, bytes);
                        }
                    }
                }
            } catch (IOException e) {
                // Failures in canonical paths, entry reading and file writing all end in this one
                // message.
                messages.add("Unzipping failed: " + e.getMessage());
                success = false;
            }
        }
        return success;
    }
}
