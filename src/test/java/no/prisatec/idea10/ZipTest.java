/*
 * Tests ZipUtility.pack, ZipFileChecker.isValid, ZipUtility.getUncompressedSize and
 * UnzipUtility.unzip together. A packed program must come back byte for byte, an empty or non-zip
 * input must be refused, and an entry that points outside the target directory must not be
 * written. One messages list is shared by every call within a test.
 */
package no.prisatec.idea10;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipTest {
    @TempDir
    Path directory;

    /**
     * JUnit makes a new instance for each test method, so each test's assertions see only that
     * test's messages.
     */
    private final List<String> messages = new ArrayList<>();

    private byte[] pack(File source) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The messages form the failure text, so a failed pack shows why it failed.
        assertTrue(ZipUtility.pack(source, bytes, messages), messages.toString());
        return bytes.toByteArray();
    }

    @Test
    void packedProgramIsValidHasItsSizeAndUnzipsToTheSameFiles() throws Exception {
        File program = directory.resolve("program").toFile();
        FileUtils.writeStringToFile(new File(program, "info.json"), "{}", StandardCharsets.UTF_8);
        // The bytes include zero, negative and newline values to show that content is copied as it
        // is, not handled as text.
        FileUtils.writeByteArrayToFile(new File(program, "main/a/Main.java"), new byte[] {0, -1, 127, -128, 10});

        byte[] zip = pack(program);
        assertTrue(ZipFileChecker.isValid(zip));
        // The sizes add up: "{}" is 2 bytes and Main.java is 5, giving 7.
        assertEquals(7, ZipUtility.getUncompressedSize(zip, messages));

        File copy = directory.resolve("copy").toFile();
        assertTrue(UnzipUtility.unzip(zip, copy, messages), messages.toString());
        assertEquals("{}", FileUtils.readFileToString(new File(copy, "info.json"), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[] {0, -1, 127, -128, 10}, FileUtils.readFileToByteArray(new File(copy, "main/a/Main.java")));
    }

    @Test
    void emptyOrBrokenZipsAreInvalidAndAreNotUnzipped() throws Exception {
        File emptyDirectory = directory.resolve("empty").toFile();
        assertTrue(emptyDirectory.mkdir());
        byte[] empty = pack(emptyDirectory);
        // An archive with no entries counts as invalid and has an uncompressed size of 0.
        assertFalse(ZipFileChecker.isValid(empty));
        assertEquals(0, ZipUtility.getUncompressedSize(empty, messages));

        byte[] broken = "not a zip".getBytes(StandardCharsets.UTF_8);
        assertFalse(ZipFileChecker.isValid(broken));
        assertFalse(UnzipUtility.unzip(broken, directory.resolve("out").toFile(), messages));
        // Only this one message may be present, so neither getUncompressedSize nor the refused
        // unzip added any other.
        assertEquals(List.of("Not a valid zip file."), messages);
    }

    @Test
    void unzipRefusesAnEntryOutsideTheDirectory() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entry name climbs one level, so unzipping into out would put the file beside out
            // in the temporary directory.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
        }
        assertFalse(UnzipUtility.unzip(bytes.toByteArray(), directory.resolve("out").toFile(), messages));
        // The refusal comes before any write, so no file appears in the parent folder.
        assertFalse(directory.resolve("escaped.txt").toFile().exists());
        assertEquals(List.of("Zip entry is outside the target directory: ../escaped.txt"), messages);
    }
}
