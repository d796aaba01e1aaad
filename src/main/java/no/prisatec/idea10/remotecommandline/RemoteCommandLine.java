/*
 * Dispatches on the first argument to one of several command mains, and otherwise prints help read
 * from a classpath resource. The authentication commands receive the whole argument array.
 * Analyze, convert, importdeps and upload get the array with the command word removed, so each of
 * them sees its own arguments starting at index 0.
 */
package no.prisatec.idea10.remotecommandline;

import com.progsbase.libraries.JSON.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import no.prisatec.idea10.authentication.AuthenticationRemoteCommandLine;
import no.prisatec.idea10.commandlineanalyzer.CommandLineRemoteAnalyzer;
import no.prisatec.idea10.commandlineconverter.CommandLineRemoteConverter;
import no.prisatec.idea10.dependencyimporter.ImportDependenciesCommandLine;
import no.prisatec.idea10.upload.commandlineremote.UploadCommandLineRemote;

import org.apache.commons.io.IOUtils;

/**
 * This command starts various commands from command line.
 *
 * It only includes commands that uses the Web Service.
 */
public class RemoteCommandLine {

    public static void main(String[] args) throws IOException, JSONException
    {
        if (args.length >= 1) {
            String command = args[0];
            // These three get args unchanged, command word included, unlike the other commands.
            if (command.equals("login") || command.equals("logout") || command.equals("check")) {
                AuthenticationRemoteCommandLine.main(args);
            }
            else if (command.equals("analyze")) {
                CommandLineRemoteAnalyzer.main(removeFirst(args));
            }
            else if (command.equals("convert")) {
                CommandLineRemoteConverter.main(removeFirst(args));
            }
            else if (command.equals("importdeps")) {
                ImportDependenciesCommandLine.main(removeFirst(args));
            }
            else if (command.equals("upload")) {
                UploadCommandLineRemote.main(removeFirst(args));
            }
            else if (command.equals("-h") || command.equals("--help"))
            {
                showHelp();
            }
            else
                showHelp();
        }
        else
        {
            showHelp();
        }
    }

    private static String[] removeFirst(String [] args)
    {
        // Copies from index 1 to the end; a one-element array gives an empty one, e.g. {"upload"}
        // becomes {}, which makes upload use the working directory.
        return Arrays.copyOfRange(args, 1, args.length);
    }

    public static void showHelp()
    {
        try {
            // Reads /help.txt from the classpath root as UTF-8; if reading fails, the stack trace
            // and a short error line are printed instead.
            String helptext = IOUtils.resourceToString("/help.txt", StandardCharsets.UTF_8);
            System.out.println(helptext);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Error: File corrupt.");
        }
    }
}
