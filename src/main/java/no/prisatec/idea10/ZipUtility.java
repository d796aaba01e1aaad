/*
 * Packs a directory tree into an in-memory zip, totals the uncompressed size of zip bytes, and
 * reads one entry's contents from an open zip stream. pack collects its files through the
 * recursive getAllChildPaths, and getUncompressedSize falls back to getSize when an entry header
 * omits its size. The public methods report failure by adding a text to the caller's messages list
 * and returning false, -1 or null instead of throwing.
 */
package no.prisatec.idea10;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
    /**
     * Entry names are paths relative to the source directory with forward slashes, e.g. root /data
     * and file /data/img/a.png give img/a.png; empty subdirectories produce no entry.
     */
    public static boolean pack(File sourceDirPath, ByteArrayOutputStream byteArrayOutputStream, List<String> messages) {
        boolean success;
        try {
            // Closing this stream at the end of the try block finishes the archive, so
            // byteArrayOutputStream holds a complete zip only once success is set.
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream)) {
                Path rootPath = Paths.get(sourceDirPath.getAbsolutePath());
                List<Path> paths = getAllChildPaths(rootPath);
                for (Path path: paths) {
                    if (Files.isDirectory(path)) {
                        // Do nothing
                    } else {
                        String name = rootPath.relativize(path).toString();
                        // Fix if windows
                        if (File.separator.equals("\\")) {
                            name = name.replace("\\", "/");
                        }
                        ZipEntry zipEntry = new ZipEntry(name);
                        // Each file needs putNextEntry before its bytes and closeEntry after them,
                        // in this order.
                        zipOutputStream.putNextEntry(zipEntry);
                        Files.copy(path, zipOutputStream);
                        zipOutputStream.closeEntry();
                    }
                }
            }
            success = true;
        }
        catch (Exception e) {
            messages.add("Packing zip file failed: " + e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Depth-first walk that returns only non-directory paths; a non-directory root returns just
     * itself, and the order follows the directory stream.
     */
    private static List<Path> getAllChildPaths(Path root) throws IOException {
        List<Path> result = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (DirectoryStream<Path> paths = Files.newDirectoryStream(root)) {
                for (Path path: paths) {
                    result.addAll(getAllChildPaths(path));
                }
            }
        }
        else {
            result.add(root);
        }
        return result;
    }

    public static long getUncompressedSize(byte[] zipFileByteArray, List<String> messages) {
        long uncompressedSize;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(zipFileByteArray);
            ZipInputStream zipInputStream = new ZipInputStream(byteArrayInputStream);
            boolean done = false;
            uncompressedSize = 0;
            while (!done) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry != null) {
                    long size = zipEntry.getSize();
                    // A size of -1 means the entry header did not record it, so the entry is read
                    // through to count its bytes; e.g. entries of 100 and an unknown 50 give 150.
                    if (size == -1) {
                        size = getSize(zipInputStream);
                    }
                    uncompressedSize += size;
                }
                else {
                    done = true;
                }
            }
            byteArrayInputStream.close();
            zipInputStream.close();
        }
        catch (Exception e) {
            messages.add("Calculating uncompressed size of zip failed: " + e.getMessage());
            // -1 marks failure, distinct from 0 for an archive with no entries.
            uncompressedSize = -1;
        }
        return uncompressedSize;
    }

    /**
     * Counts the remaining bytes of the current entry by buffering all of them in memory, 1024
     * bytes at a time.
     */
    private static long getSize(ZipInputStream zipIn) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytesIn = new byte[1024];
        int read;
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        long size = bos.toByteArray().length;
        return size;
    }

    /**
     * Reads from the stream's current position to its end, which is the entry chosen by the
     * caller's last getNextEntry; the stream stays open so the caller can move on to the next
     * entry.
     */
    public static byte[] readFile(ZipInputStream zipInputStream, List<String> messages) {
        byte[] result;
        try {
            ByteArrayOutputStream streamBuilder = new ByteArrayOutputStream();
            try {
                int bytesRead;
                byte[] tempBuffer = new byte[16 * 1024];
                while ((bytesRead = zipInputStream.read(tempBuffer)) != -1) {
                    streamBuilder.write(tempBuffer, 0, bytesRead);
                }
                result = streamBuilder.toByteArray();
            }
            finally {
                streamBuilder.close();
            }
        }
        catch (Exception e) {
            messages.add("Reading zip input stream failed: " + e.getMessage());
            result = null;
        }
        return result;
    }
}
