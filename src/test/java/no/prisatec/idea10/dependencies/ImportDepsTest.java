package no.prisatec.idea10.dependencies;

import static no.prisatec.idea10.StandIn.login;
import static no.prisatec.idea10.StandIn.program;
import static no.prisatec.idea10.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.prisatec.idea10.StandIn;
import no.prisatec.idea10.authentication.ComputerID;
import no.prisatec.idea10.converter.Language;
import no.prisatec.idea10.dependencies.importorder.DependencyItem;
import no.prisatec.idea10.dependencies.importorder.ImportDependenciesOrder;
import no.prisatec.idea10.output.Reference;
import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportDepsTest {
    /**
     * Static so the uploaded library folders last for the whole class, while the directory below
     * is fresh for each test.
     */
    @TempDir
    static Path libraries;

    @TempDir
    Path directory;

    /**
     * Builds one import entry as a JSON array of prefix, namespace, program name and version:
     * dependency("a_", "lib") gives ["a_", "no.example.libs", "lib", "1.0.0"].
     */
    private static String dependency(String prefix, String name) {
        return "[\"" + prefix + "\", \"no.example.libs\", \"" + name + "\", \"1.0.0\"]";
    }

    @BeforeAll
    static void uploadLibraries() throws Exception {
        // Login runs in its own process under a pseudo-terminal; the commands that follow run as
        // this logged-in user.
        assertTrue(login("developer", "secret").contains("Login successfull"));
        // base has no imports, lib imports base under the prefix b_, and secret is private.
        for (File library : new File[] {program(libraries.resolve("base").toFile(), "no.example.libs", "base", false, ""),
                program(libraries.resolve("lib").toFile(), "no.example.libs", "lib", false, dependency("b_", "base")),
                program(libraries.resolve("secret").toFile(), "no.example.libs", "secret", true, "")}) {
            assertTrue(run("upload", library.getPath()).contains(" - Uploaded no.example.libs/"));
        }
    }

    /**
     * Each call rewrites the app's info.json with the given imports and runs importdeps with the
     * language, the cache folder, the program folder and the style.
     */
    private String importdeps(String style, String imports) throws Exception {
        File app = program(directory.resolve("app").toFile(), "no.example.apps", "app", false, imports);
        return run("importdeps", "Java", directory.resolve("cache").toString(), app.getPath(), style);
    }

    private String read(String path) throws Exception {
        return FileUtils.readFileToString(directory.resolve(path).toFile(), StandardCharsets.UTF_8);
    }

    @Test
    void normalStyleCopiesEachDependencyOfADependencyIntoItsPrefixedFolder() throws Exception {
        String printed = importdeps("Normal", dependency("a_", "lib"));
        // The second line is indented under the first, showing that base was pulled in as lib's
        // own dependency, under lib's prefix b_.
        assertTrue(printed.contains("+ no.example.libs a_lib v1.0.0 (resolving from online repo)\n  + no.example.libs b_base v1.0.0"), printed);
        assertTrue(read("imports/a_lib/info.json").contains("\"name\": \"lib\""));
        assertEquals("class Main {}\n", read("imports/b_base/main/base/Main.java"));
        // The cache keeps each download under its language, namespace parts, name, version and
        // prefix.
        assertTrue(directory.resolve("cache/Java/no/example/libs/base/1.0.0/b_/false/info.json").toFile().isFile());
        // The cache's workspace folder must be left empty once the import ends.
        assertEquals(0, directory.resolve("cache/workspace").toFile().list().length);
    }

    @Test
    void ideStyleMergesMainIntoImportsAndKeepsEachInfoFileInItsPrefixedFolder() throws Exception {
        // In IDE style each program's main files go straight into imports/<name>, while its
        // info.json stays in imports/<prefix><name> with no main folder.
        String printed = importdeps("IDE", dependency("a_", "lib"));
        assertTrue(printed.contains("Imported no.example.libs lib 1.0.0\nImported no.example.libs base 1.0.0\n"), printed);
        assertEquals("class Main {}\n", read("imports/lib/Main.java"));
        assertEquals("class Main {}\n", read("imports/base/Main.java"));
        assertTrue(read("imports/b_base/info.json").contains("\"name\": \"base\""));
        assertFalse(directory.resolve("imports/b_base/main").toFile().exists());
    }

    @Test
    void aPublicProgramIsRefusedAPrivateDependencyThatIsNotTheLast() throws Exception {
        // secret comes first and base follows it, so the private program is not the last
        // dependency; the whole import is refused and nothing is written.
        String printed = importdeps("Normal", dependency("s_", "secret") + ", " + dependency("b_", "base"));
        assertTrue(printed.endsWith("Error:\n - Public program cannot depend on private program.\n"), printed);
        assertFalse(directory.resolve("imports").toFile().exists());
    }

    @Test
    void aDependencyThatTheRepositoryDoesNotHoldIsReported() throws Exception {
        String printed = importdeps("Normal", dependency("m_", "missing"));
        // The failed download names the repository address of the missing program; the text after
        // ? is not checked.
        assertTrue(printed.contains(" - Downloading file failed: http://repo.local.example:8083/repoviewer/no.example.libs/missing/1.0.0?"), printed);
        assertTrue(printed.endsWith(" - Adding dependency failed: missing, 1.0.0\n"), printed);
        assertFalse(directory.resolve("imports").toFile().exists());
    }

    @Test
    void findAllDependenciesWalksTheImportedFolderInTheHandedBackOrder() throws Exception {
        File app = program(directory.resolve("app").toFile(), "no.example.apps", "app", false, dependency("a_", "lib"));
        // Splitting {"token":"X"} on quotes gives {, token, :, X and }, so index 3 is the token
        // itself.
        String token = FileUtils.readFileToString(StandIn.tokenFile(), StandardCharsets.UTF_8).split("\"")[3];
        List<String> messages = new ArrayList<>();
        Reference<ImportDependenciesOrder> order = new Reference<>();
        assertTrue(ImportDependencies.importDependencies(directory.resolve("cache").toFile(), Language.Java, app, messages, ImportStyle.Normal,
                token + "," + ComputerID.getComputerIdentifier(), false, order), messages.toString());
        List<String> items = new ArrayList<>();
        for (DependencyItem item : order.referenced.dependencyItems) {
            items.add(item.prefix + item.programInfo.name);
        }
        // The order lists the app first, then lib, then base, each with the prefix it was imported
        // under; the app has none.
        assertEquals(List.of("app", "a_lib", "b_base"), items);

        Reference<ProgramInfo> appInfo = new Reference<>();
        assertTrue(ImportDependencies.readInfoFile(new File(app, "info.json"), messages, appInfo));
        List<Dependency> dependencies = new ArrayList<>();
        // Given the app's own info, findAllDependencies finds lib and then base in the imports
        // folder and adds no messages.
        assertTrue(Dependencies.findAllDependencies(directory.resolve("imports").toFile(), appInfo.referenced, false, messages, dependencies, order.referenced));
        assertEquals(List.of("lib", "base"), List.of(dependencies.get(0).programName, dependencies.get(1).programName));
        assertEquals(List.of(), messages);

        // With base's info.json gone the search must fail, and its second message must name base.
        FileUtils.delete(directory.resolve("imports/b_base/info.json").toFile());
        assertFalse(Dependencies.findAllDependencies(directory.resolve("imports").toFile(), appInfo.referenced, false, messages, new ArrayList<>(), order.referenced));
        assertEquals("Failed to find dependency: base, have you imported the dependencies?", messages.get(1));
    }

    @Test
    void anUnknownLanguageStopsTheImport() throws Exception {
        // "Jav" is not a known language, so the command stops before using any further arguments.
        String printed = run("importdeps", "Jav", "Normal");
        assertTrue(printed.startsWith("Error:\n - Language not found. Available languages are: \"Java\", "), printed);
        // The output must be exactly the Error header and one message line.
        assertEquals(2, printed.split("\n").length, printed);
    }
}
