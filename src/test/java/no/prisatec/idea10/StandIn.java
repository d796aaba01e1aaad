package no.prisatec.idea10;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import no.prisatec.idea10.authentication.Config;
import no.prisatec.idea10.remotecommandline.RemoteCommandLine;

import org.apache.commons.io.FileUtils;

import standin.StandInServer;

/**
 * Starts the stand-in services of stubs/ once for all tests, and runs the program against them as
 * a user would. The tests run with HOME in target/test-home and the LocalTest2 addresses pointed
 * at this machine (see the surefire settings in pom.xml).
 */
public class StandIn {
    public static final File repository;

    static {
        try {
            repository = Files.createTempDirectory("stand-in-repository").toFile();
            StandInServer.start(new File("stubs/users.json"), repository);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the command line in this JVM and returns what it printed.
     */
    public static String run(String... args) {
        try {
            return TestSupport.capture(() -> RemoteCommandLine.main(args));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs login in a new JVM under a pseudo-terminal, typing each answer once its prompt shows,
     * and returns what it printed.
     */
    public static String login(String username, String password) throws Exception {
        String java = "'" + System.getProperty("java.home") + "/bin/java' -cp '" + System.getProperty("java.class.path") + "'"
                + " -DIdea10Environment=LocalTest2 -Djdk.net.hosts.file=stubs/hosts " + RemoteCommandLine.class.getName() + " login";
        Process process = new ProcessBuilder("script", "-qefc", java, "/dev/null").redirectErrorStream(true).start();
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                for (int c = in.read(); c != -1; c = in.read()) {
                    output.append((char) c);
                }
            } catch (Exception e) {
                output.append(e);
            }
        });
        reader.start();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            type(in, output, "Username: ", username);
            type(in, output, "Password: ", password);
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
        reader.join(10000);
        return output.toString();
    }

    private static void type(Writer in, StringBuffer output, String prompt, String answer) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (output.indexOf(prompt) < 0) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("No prompt \"" + prompt + "\" in: " + output);
            }
            Thread.sleep(50);
        }
        in.write(answer + "\n");
        in.flush();
    }

    public static File tokenFile() {
        return new File(Config.getTokenStorageLocation());
    }

    /**
     * Replaces the stored login with the given token, or removes it for null.
     */
    public static void storeToken(String token) throws Exception {
        FileUtils.deleteQuietly(tokenFile());
        if (token != null) {
            FileUtils.writeStringToFile(tokenFile(), "{\"token\":\"" + token + "\"}", StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes a program with an info.json, whose imports are given as JSON, and one Java file.
     */
    public static File program(File directory, String namespace, String name, boolean isPrivate, String imports) throws Exception {
        FileUtils.writeStringToFile(new File(directory, "info.json"), "{\"name\": \"" + name + "\", \"version\": \"1.0.0\", "
                + "\"organization namespace\": \"" + namespace + "\", \"scientific namespace\": \"naturalsciences.computing.tools\", "
                + "\"imports\": [" + imports + "], \"development imports\": [], \"isPrivate\": " + isPrivate + "}", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(directory, "main/" + name + "/Main.java"), "class Main {}\n", StandardCharsets.UTF_8);
        return directory;
    }
}
