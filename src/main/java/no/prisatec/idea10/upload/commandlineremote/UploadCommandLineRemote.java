/*
 * Implements the upload command by zipping a program directory in memory, Base64-encoding the zip
 * and posting it as JSON to the configured upload server. The main method reads the login and
 * builds the UploadInput, then uploadRemote handles the JSON and HTTP exchange and returns
 * messages. Each step reports through a message list, and a failed step skips the rest. Whatever
 * messages were gathered are printed to standard output at the end.
 */
package no.prisatec.idea10.upload.commandlineremote;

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
import no.prisatec.idea10.authentication.ComputerID;
import no.prisatec.idea10.authentication.GetUserData;
import no.prisatec.idea10.authentication.LoginInfoDto;
import no.prisatec.idea10.converter.Language;
import no.prisatec.idea10.httplib.HttpLib;
import no.prisatec.idea10.output.Reference;
import no.prisatec.idea10.upload.UploadInput;
import no.prisatec.idea10.upload.UploadOutput;
import no.prisatec.progsbase.supportlibs.ArrayConversions;

import references.references.StringReference;

/**
 * Contains the main function for the upload commandline command.
 *
 * Uses remote web service.
 */
public class UploadCommandLineRemote {

    public static void main(String[] args) {
        // Help is shown only when a single argument is a help flag; one other argument is the
        // program directory, and zero or two or more arguments use the working directory.
        if (args.length == 1 && (args[0].equals("-h") || args[0].equals("--help") || args[0].equals("-?"))) {
            System.out.println(
                    "Usage: Use one of these alternatives:\n" +
                            "1) program-location\n" +
                            "2) (empty), program-location is set to CWD.");
        } else {
            List<String> messages = new ArrayList<>();
            File programDirectory;
            if (args.length == 1) {
                programDirectory = new File(args[0]);
            } else {
                programDirectory = new File(getCwd());
            }
            Reference<LoginInfoDto> loginInfoDtoReference = new Reference<>();
            boolean success = GetUserData.getLoginInfo(loginInfoDtoReference);
            if (success) {
                LoginInfoDto userData = loginInfoDtoReference.referenced;

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Zips the whole directory into memory; on failure, pack's own messages stay in
                // the list and the upload is skipped.
                success = ZipUtility.pack(programDirectory, byteArrayOutputStream, messages);
                if (success) {
                    byte[] zipFileBytes = byteArrayOutputStream.toByteArray();
                    UploadInput uploadInput = new UploadInput();

                    // The language sent is always Java, whatever the directory contains.
                    uploadInput.language = Language.Java;
                    String computerId = ComputerID.getComputerIdentifier();
                    String token = userData.token;

                    // The encoder takes a double array, so each byte is converted first; the
                    // encoded text or an error text comes back through the StringReference
                    // holders.
                    double [] doubles = ArrayConversions.ByteArrayToDoubleArray(zipFileBytes);
                    StringReference encoded = new StringReference();
                    StringReference errorMessage = new StringReference();
                    success = Base64Encoder.Base64Encode(doubles, encoded, errorMessage);
                    if (success) {
                        uploadInput.programZipFileBase64String = new String(encoded.string);
                        // Messages returned by uploadRemote join the local ones to be printed
                        // below.
                        messages.addAll(uploadRemote(uploadInput, token, computerId));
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
            // Output goes to standard output here, unlike the import command, which uses standard
            // error.
            if(!messages.isEmpty()) {
                System.out.println("Messages:");
                for (String errorMessage : messages) {
                    System.out.println(" - " + errorMessage);
                }
            }
        }
    }

    public static String getCwd()
    {
        // An empty relative path resolves against the JVM working directory, giving the absolute
        // current directory.
        return new File("").getAbsolutePath();
    }

    /**
     * Uploads an UploadInput to server, and returns list of possible error messages.
     * @param uploadInput the data to upload
     * @param token the login token
     * @param computerId the identifier of this computer
     */
    private static List<String> uploadRemote(UploadInput uploadInput, String token, String computerId)
    {
        // Each failing step adds a message and skips the later steps; the caller only prints the
        // list, so an empty result just means nothing was reported.
        List<String> messages = new ArrayList<>();
        boolean success;
        String jsonInputString = null;
        try {
            jsonInputString = JSONReflectiveWriter.writeJSON(uploadInput);
            success = true;
        }
        catch (JSONException e) {
            success = false;
            messages.add("Error reading JSON: " + e.getMessage());
        }
        if (success) {
            // The endpoint path is appended to the base from Config, e.g. the Prod base followed
            // by /upload/v1.
            String targetURL = Config.getUploadServer() + "/upload/v1";
            URL url = HttpLib.stringToUrlNoException(targetURL);
            Map<String, String> headers = new HashMap<>();
            // Token and computer identifier are joined by a comma, the same combined form the
            // import command passes on.
            headers.put("Authorization", token + "," + computerId);
            Reference<String> outputStringReference = new Reference<>();
            // The messages list is passed in, so any errors the call records end up in the
            // returned list.
            success = HttpLib.httpPostCall(url, jsonInputString, outputStringReference, messages, headers);
            if (success) {
                String jsonOutputString = outputStringReference.referenced;
                UploadOutput uploadOutput = null;
                try {
                    uploadOutput = JSONReflectiveReader.readJSON(jsonOutputString, UploadOutput.class);
                } catch (JSONException e) {
                    // An unreadable response is ignored
                }
                // Only the server's message list is used; a missing response object or a null list
                // adds nothing.
                if (uploadOutput != null) {
                    if (uploadOutput.messages != null)
                        messages.addAll(uploadOutput.messages);
                }
            }
        }
        return messages;
    }


}
