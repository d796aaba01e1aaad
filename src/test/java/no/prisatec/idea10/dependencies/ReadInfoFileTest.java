/*
 * Tests ImportDependencies.readInfoFile on info.json text written to a temporary file. It checks
 * the values produced for versions, dependencies and optional keys. It also checks the messages
 * added for bad versions, short dependencies, broken JSON and a missing file.
 */
package no.prisatec.idea10.dependencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.prisatec.idea10.output.Reference;
import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadInfoFileTest {
    @TempDir
    Path directory;

    /**
     * New for each test method; within one test, messages pile up across read calls until cleared.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Shared by every read in a test, so each successful read replaces the ProgramInfo it holds.
     */
    private final Reference<ProgramInfo> programInfoReference = new Reference<>();

    /**
     * Keys that every case needs; single quotes keep the Java text short and become double quotes
     * in read.
     */
    private static final String REQUIRED = "'name': 'app', 'organization namespace': 'no.example.apps', "
            + "'scientific namespace': 'naturalsciences.computing.tools', 'development imports': [], ";

    private boolean read(String json) throws Exception {
        File infoFile = directory.resolve("info.json").toFile();
        // Swapping every ' for " would also change an apostrophe inside a value, so the test
        // values contain none.
        FileUtils.writeStringToFile(infoFile, json.replace('\'', '"'), StandardCharsets.UTF_8);
        return ImportDependencies.readInfoFile(infoFile, messages, programInfoReference);
    }

    @Test
    void readsVersionsDependenciesAndOptionalKeys() throws Exception {
        // '1.4.2-SNAPSHOT' must give major 1, minor 4, patch 2 and snapshot true; each dependency
        // is an array of four strings.
        assertTrue(read("{" + REQUIRED + "'version': '1.4.2-SNAPSHOT', 'imports': [['a_', 'no.example.libs', 'lib', '0.10.3']], "
                + "'reprefix': [['b_', 'no.example.libs', 'other', '2.0.0-SNAPSHOT']], 'isPrivate': true, 'ownerCustomerId': 'acme'}"), messages.toString());
        ProgramInfo info = programInfoReference.referenced;
        assertEquals("app", info.name);
        assertEquals(List.of(1, 4, 2, true), List.of(info.version.major, info.version.minor, info.version.patch, info.version.snapshot));
        assertEquals(List.of("no", "example", "apps"), info.organizationNamespace.path);
        assertEquals(List.of("naturalsciences", "computing", "tools"), info.scientificNamespace.path);
        Dependency lib = info.runtimeDependencies.get(0);
        // '0.10.3' gives the numbers 0, 10 and 3, and the missing suffix gives snapshot false.
        assertEquals(List.of("a_", "lib", List.of("no", "example", "libs"), 0, 10, 3, false),
                List.of(lib.prefix, lib.programName, lib.namespace.path, lib.version.major, lib.version.minor, lib.version.patch, lib.version.snapshot));
        assertEquals(true, info.reprefix.get(0).version.snapshot);
        assertTrue(info.isPrivate);
        assertEquals("acme", info.ownerCustomerId);

        // This text has no reprefix, isPrivate or ownerCustomerId, so the defaults are checked: an
        // empty list, false and an empty string.
        assertTrue(read("{" + REQUIRED + "'version': '1.0.0', 'imports': []}"), messages.toString());
        info = programInfoReference.referenced;
        assertFalse(info.version.snapshot);
        assertTrue(info.reprefix.isEmpty());
        assertFalse(info.isPrivate);
        assertEquals("", info.ownerCustomerId);
    }

    @Test
    void refusesMalformedVersionsDependenciesAndFiles() throws Exception {
        // '1.0' has only two parts. messages is not cleared between these cases, so contains is
        // used instead of an index.
        assertFalse(read("{" + REQUIRED + "'version': '1.0', 'imports': []}"));
        assertTrue(messages.contains("Version must have three strings separated by a dot."), messages.toString());
        // -SNAPSHOT is the only suffix accepted, so -BETA is refused.
        assertFalse(read("{" + REQUIRED + "'version': '1.0.0-BETA', 'imports': []}"));
        assertTrue(messages.contains("Version must have three numbers optionally followed by -SNAPSHOT."), messages.toString());
        // A dependency with three strings instead of four is refused.
        assertFalse(read("{" + REQUIRED + "'version': '1.0.0', 'imports': [['a_', 'no.example.libs', 'lib']]}"));
        assertTrue(messages.contains("Dependency must be array of four strings."), messages.toString());

        // Cleared so that the parse error lands at index 0.
        messages.clear();
        // The array is closed by }, so the JSON cannot be parsed and readInfoFile returns false.
        assertFalse(read("{" + REQUIRED + "'version': '1.0.0', 'imports': [}"));
        assertTrue(messages.get(0).startsWith("JSON parse error"), messages.toString());
        // A file that does not exist must add a read error as the latest message.
        assertFalse(ImportDependencies.readInfoFile(directory.resolve("missing.json").toFile(), messages, programInfoReference));
        assertTrue(messages.get(messages.size() - 1).startsWith("Could not read file: "), messages.toString());
    }
}
