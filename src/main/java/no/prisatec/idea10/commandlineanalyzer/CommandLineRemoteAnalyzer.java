/*
 * Runs an analysis of a Java program on a remote server from the command line. main loads the
 * stored login, zips the program directory into memory, Base64-encodes the zip into an
 * AnalyzerInputDto and passes it to remoteAnalyze. remoteAnalyze serializes the DTO to JSON, posts
 * it with an Authorization header and reads the server's reply. Local errors and the server's
 * messages are gathered in one list, which main prints at the end.
 */
package no.prisatec.idea10.commandlineanalyzer;

import base64.Base64Encoder.Base64Encoder;

import com.progsbase.libraries.JSON.JSONException;
import com.progsbase.libraries.JSON.JSONReflectiveReader;
import com.progsbase.libraries.JSON.JSONReflectiveWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.prisatec.idea10.ZipUtility;
import no.prisatec.idea10.analyzer.AnalyzerInputDto;
import no.prisatec.idea10.analyzer.AnalyzerOutputDto;
import no.prisatec.idea10.authentication.ComputerID;
import no.prisatec.idea10.authentication.GetUserData;
import no.prisatec.idea10.authentication.LoginInfoDto;
import no.prisatec.idea10.converter.Language;
import no.prisatec.idea10.httplib.HttpLib;
import no.prisatec.idea10.output.Reference;
import no.prisatec.progsbase.supportlibs.ArrayConversions;

import references.references.StringReference;

public class CommandLineRemoteAnalyzer
{

    public static void main(String[] args)
    {
        // Help is shown only when the single argument is a help flag; any other argument count
        // falls through to the analysis.
        if (args.length == 1 && (args[0].equals("-h") || args[0].equals("--help") || args[0].equals("-?")))
        {
            System.out.println("Usage: Use one of these alternatives:\n1) program-location\n2) (empty), program-location is set to CWD.");
        }
        else
        {
            // Collects every local failure and server message; it is printed only when non-empty,
            // so a run that produces no messages prints nothing.
            List<String> messages = new ArrayList<>();

            Reference<LoginInfoDto> loginInfoDtoReference = new Reference<>();
            // Login data is required first; without it nothing is zipped or sent.
            boolean success = GetUserData.getLoginInfo(loginInfoDtoReference);
            if (success)
            {
                LoginInfoDto loginInfoDto = loginInfoDtoReference.referenced;

                // Exactly one argument is taken as the program location; no arguments, or two or
                // more, fall back to the current working directory.
                File programDirectory;
                // Input directory
                if (args.length == 1)
                {
                    programDirectory = new File(args[0]);
                }
                else
                {
                    programDirectory = new File(getCwd());
                }

                // Zip program
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                // The whole zip is built in memory; on failure nothing is added here, so any
                // reason comes only through the message list passed to pack.
                success = ZipUtility.pack(programDirectory, byteArrayOutputStream, messages);
                if (success)
                {
                    byte[] zipFileBytes = byteArrayOutputStream.toByteArray();

                    AnalyzerInputDto analyzerInputDto = new AnalyzerInputDto();
                    analyzerInputDto.language = Language.Java;
                    String token = loginInfoDto.token;
                    String computerId = ComputerID.getComputerIdentifier();

                    // Encode zip file bytes to base 64 text
                    double[] doubles = ArrayConversions.ByteArrayToDoubleArray(zipFileBytes);
                    StringReference encoded = new StringReference();
                    StringReference errorMessage = new StringReference();
                    // The encoder takes a double array with one value per zip byte; every three
                    // bytes become four Base64 characters, e.g. a 30-byte zip gives 40 characters.
                    success = Base64Encoder.Base64Encode(doubles, encoded, errorMessage);

                    if (success)
                    {
                        analyzerInputDto.programZipBytes = new String(encoded.string);
                        // remoteAnalyze always returns a list, possibly empty, so it can be
                        // appended directly.
                        messages.addAll(remoteAnalyze(analyzerInputDto, token, computerId));
                    }
                    else
                    {
                        messages.add(new String(errorMessage.string));
                    }
                }
            }
            else
            {
                messages.add("Getting user data failed: Are you logged in?");
            }

            // Pretty print messages
            if (!messages.isEmpty())
            {
                System.out.println("Messages:");
                for (String errorMessage : messages)
                    System.out.println(" - " + errorMessage);
            }
        }
    }


    public static String getCwd()
    {
        // An empty path resolves against the JVM's working directory (the user.dir property),
        // which yields its absolute form.
        return new File("").getAbsolutePath();
    }

    /**
     * Returns a new list with any serialization, HTTP or parse error plus the server's own
     * messages; it is never null.
     */
    private static List<String> remoteAnalyze(AnalyzerInputDto analyzerInputDto, String token, String computerId)
    {
        String jsonInputString = null;
        List<String> messages = new ArrayList<>();
        // Each later stage runs only if the stage before it succeeded.
        boolean success = true;

        try
        {
            jsonInputString = JSONReflectiveWriter.writeJSON(analyzerInputDto);
        }
        catch (JSONException e)
        {
            success = false;
            messages.add("Reading input JSON failed: " + e.getMessage());
        }

        if (success)
        {
            // The fixed path is appended to the base address that Config picks from the
            // environment.
            String targetURL = Config.getAnalyzerServer() + "/analyzer/v1";
            URL url = HttpLib.stringToUrlNoException(targetURL);
            Map<String, String> headers = new HashMap<>();
            // Token and computer id are joined by a comma, e.g. token abc and id pc1 give abc,pc1.
            headers.put("Authorization", token + "," + computerId);
            Reference<String> outputStringReference = new Reference<>();
            // The same list is passed in, so HTTP errors end up beside the other messages.
            success = HttpLib.httpPostCall(url, jsonInputString, outputStringReference, messages, headers);

            if (success)
            {
                String jsonOutputString = outputStringReference.referenced;
                com.progsbase.libraries.JSON.Reference<AnalyzerOutputDto> ret =  new com.progsbase.libraries.JSON.Reference<>();
                com.progsbase.libraries.JSON.StringReference errorMessage = new com.progsbase.libraries.JSON.StringReference();

                // If the response cannot be read, the reader's error is added.
                success = JSONReflectiveReader.readJSON(jsonOutputString, ret, AnalyzerOutputDto.class, errorMessage);

                if (success)
                {
                    AnalyzerOutputDto analyzerOutputDto = ret.t;
                    // The server may send no message list, so null is skipped instead of being
                    // added.
                    if (analyzerOutputDto.messages != null)
                        messages.addAll(analyzerOutputDto.messages);
                }
                else
                {
                    messages.add("Reading output JSON failed: " + errorMessage.string);
                }
            }
        }

        return messages;
    }
}
