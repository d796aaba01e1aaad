/*
 * Runs each remote command through the StandIn helpers and judges it by what it prints and by the
 * files it leaves behind: the token file, the converted output directory and the zip in the
 * repository folder. Each test gets a fresh temporary directory, and a program is written into it
 * before the test runs. Tests that need a valid login call loggedIn first. The others set the
 * token file directly with storeToken to reach the missing-login and refused-login cases.
 */
package no.prisatec.idea10.remotecommandline;

import static no.prisatec.idea10.StandIn.login;
import static no.prisatec.idea10.StandIn.program;
import static no.prisatec.idea10.StandIn.run;
import static no.prisatec.idea10.StandIn.storeToken;
import static no.prisatec.idea10.StandIn.tokenFile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import no.prisatec.idea10.StandIn;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteCommandsTest {
    @TempDir
    Path directory;

    private File program;

    @BeforeEach
    void writeProgram() throws Exception {
        // The namespace no.example.apps and the name app come back later in the upload location
        // no.example.apps/app/1.0.0 and in the main/app/Main.java path that the analyze and
        // convert tests expect.
        program = program(directory.resolve("app").toFile(), "no.example.apps", "app", false, "");
    }

    private static void loggedIn() throws Exception {
        // This is the shared precondition for tests that need a usable token file; it fails the
        // test early if login does not print its success text.
        assertTrue(login("developer", "secret").contains("Login successfull"));
    }

    @Test
    void loginRefusesAWrongPasswordAndStoresTheLoginForTheRightOne() throws Exception {
        // Clearing the token first means the token file's absence after the wrong password shows
        // that the failed login wrote nothing.
        storeToken(null);
        String wrong = login("developer", "wrong");
        assertTrue(wrong.contains("Login failed: Wrong username or password."), wrong);
        assertFalse(tokenFile().exists());

        String right = login("developer", "secret");
        assertTrue(right.contains("Login successfull"), right);
        // The password must never be echoed in the command's output.
        assertFalse(right.contains("secret"), right);
        assertEquals("You are logged in.\n", run("check"));
    }

    @Test
    void logoutEndsTheLoginAndRemovesTheTokenFile() throws Exception {
        loggedIn();
        // The token is kept so it can be written back after logout below.
        String token = FileUtils.readFileToString(tokenFile(), StandardCharsets.UTF_8);
        assertEquals("Logout success.\n", run("logout"));
        assertFalse(tokenFile().exists());
        assertEquals("Reading login info file failed: Are you logged in?\n", run("check"));

        // Restoring the old token file shows that logout also ended the login on the server. check
        // now finds a token but is told it is not logged in, which is a different message from the
        // missing-file case above.
        FileUtils.writeStringToFile(tokenFile(), token, StandardCharsets.UTF_8);
        assertTrue(run("check").startsWith("You are not logged in: "));
    }

    @Test
    void analyzePrintsTheAnalyzersMessages() throws Exception {
        loggedIn();
        String printed = run("analyze", program.getPath());
        assertTrue(printed.startsWith("Messages:\n - Stand-in analyzer: received a Java program"), printed);
        // 14 bytes is the length of "class Main {}\n", which the convert test reads back from the
        // same zip path.
        assertTrue(printed.contains(" - main/app/Main.java: 14 bytes\n"), printed);
    }

    @Test
    void convertWritesTheReturnedProgramIntoTheNewOutputDirectory() throws Exception {
        loggedIn();
        File output = directory.resolve("converted").toFile();
        // The output directory must not exist yet. convert creates it and unpacks the returned zip
        // there, so both the source file and info.json appear under it.
        String printed = run("convert", "Java", program.getPath(), "C 89", output.getPath());
        assertTrue(printed.contains("not converted to C 89."), printed);
        assertEquals("class Main {}\n", FileUtils.readFileToString(new File(output, "main/app/Main.java"), StandardCharsets.UTF_8));
        assertTrue(new File(output, "info.json").isFile());
    }

    @Test
    void convertReportsAReplyThatIsNotConverterOutputAndCreatesNoOutputDirectory() throws Exception {
        // This separate server on port 8096 answers every path with status 200 and an HTML body,
        // so the reply cannot be parsed as converter JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8096), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Idea10Environment is switched only for this test; finally sets it back to LocalTest2 and
        // stops the server even when an assertion fails.
        System.setProperty("Idea10Environment", "LocalTest");
        try {
            // Any stored token will do here, since this server's handler never reads the
            // Authorization header.
            storeToken("token");
            String printed = run("convert", "Java", program.getPath(), "C 89", directory.resolve("converted").toString());
            // The output is exactly one message and no output directory appears, so a reply that
            // cannot be parsed leaves nothing on disk.
            assertEquals("Messages:\n - Parsing output JSON failed.\n", printed);
            assertFalse(directory.resolve("converted").toFile().exists());
        } finally {
            System.setProperty("Idea10Environment", "LocalTest2");
            server.stop(0);
        }
    }

    @Test
    void uploadStoresTheProgramInTheRepository() throws Exception {
        loggedIn();
        // The printed location is namespace/name/version, and the zip is stored under that same
        // path plus .zip.
        assertEquals("Messages:\n - Uploaded no.example.apps/app/1.0.0\n", run("upload", program.getPath()));
        assertTrue(new File(StandIn.repository, "no.example.apps/app/1.0.0.zip").isFile());
        // Uploading the main subfolder instead of the program root is refused, because that folder
        // has no info.json at its root.
        assertEquals("Messages:\n - The program has no info.json at its root.\n", run("upload", new File(program, "main").getPath()));
    }

    @Test
    void commandsReportAMissingOrRefusedLogin() throws Exception {
        storeToken(null);
        // With no token file, analyze and upload both report the same "Are you logged in?"
        // message.
        assertEquals("Messages:\n - Getting user data failed: Are you logged in?\n", run("analyze", program.getPath()));
        assertEquals("Messages:\n - Getting user data failed: Are you logged in?\n", run("upload", program.getPath()));

        // A token the server does not accept makes each service answer with HTTP 401, and the
        // service path is reported at the end of the output. convert still creates no output
        // directory.
        storeToken("refused");
        String printed = run("analyze", program.getPath());
        assertTrue(printed.endsWith("analyzer/v1 failed with HTTP status 401.\n"), printed);
        printed = run("convert", "Java", program.getPath(), "C 89", directory.resolve("converted").toString());
        assertTrue(printed.endsWith("converter/v1 failed with HTTP status 401.\n"), printed);
        assertFalse(directory.resolve("converted").toFile().exists());
    }

    @Test
    void convertRefusesAnUnknownLanguageAndAnExistingOutputDirectory() throws Exception {
        // Cobol is not a supported output language, and the message lists the supported ones,
        // starting with Java.
        String printed = run("convert", "Java", program.getPath(), "Cobol", directory.resolve("converted").toString());
        assertTrue(printed.startsWith("Output language not supported: Cobol, supported languages are: Java, "), printed);
        // Passing the program's own directory as the output shows that an existing directory is
        // refused by name.
        printed = run("convert", "Java", program.getPath(), "C 89", program.getPath());
        assertEquals("Directory already exists: " + program.getPath() + "\n", printed);
    }
}
