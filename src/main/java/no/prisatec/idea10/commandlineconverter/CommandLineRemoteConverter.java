/*
 * Converts a Java program into another language on a remote server from the command line. main
 * parses four arguments (input language, program directory, output language, output directory). It
 * calls perform only when the input is Java, the output language is known, the program directory
 * exists and the output directory does not. perform logs in, zips and Base64-encodes the program,
 * calls remoteConvert for the HTTP exchange, then decodes the returned zip and unpacks it into the
 * new directory. Argument errors go to standard error, while later errors and server messages are
 * collected and printed at the end of perform.
 */
package no.prisatec.idea10.commandlineconverter;

import base64.Base64Decoder.Base64Decoder;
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

import no.prisatec.idea10.UnzipUtility;
import no.prisatec.idea10.ZipUtility;
import no.prisatec.idea10.authentication.ComputerID;
import no.prisatec.idea10.authentication.GetUserData;
import no.prisatec.idea10.authentication.LoginInfoDto;
import no.prisatec.idea10.converter.ConverterInputDto;
import no.prisatec.idea10.converter.ConverterOutputDto;
import no.prisatec.idea10.converter.Language;
import no.prisatec.idea10.converter.LanguageReference;
import no.prisatec.idea10.httplib.HttpLib;
import no.prisatec.idea10.output.Out;
import no.prisatec.idea10.output.Reference;
import no.prisatec.progsbase.supportlibs.ArrayConversions;

import references.references.NumberArrayReference;
import references.references.StringReference;

public class CommandLineRemoteConverter
{
    public static void main(String[] args)
    {
        // Exactly four arguments are required; any other count, or a help flag in first position,
        // prints usage.
        if (args.length != 4 || args[0].equals("-h") || args[0].equals("--help") || args[0].equals("-?"))
        {
            System.out.println("Usage: Java <program directory> <Output language> <Output directory>\n\t<Output language> can be one of: " +
                    Language.generateNameListForDocs());
        }
        else
        {
            List<String> messages = new ArrayList<>();

            // Both language names are parsed up front, but the results are checked only later, in
            // the nested conditions below.
            String inputLanguageName = args[0];
            LanguageReference inputLanguageReference = new LanguageReference();
            // Parse input language
            boolean inputLanguageFound = Language.nameToLanguage(inputLanguageName, inputLanguageReference);

            File programDirectory;
            // Input directory
            programDirectory = new File(args[1]);

            // Parse output language
            LanguageReference outputLanguageReference = new LanguageReference();
            String outputLanguageName = args[2];
            boolean languageFound = Language.nameToLanguage(outputLanguageName, outputLanguageReference);

            // Output directory
            File outputDirectory = new File(args[3]);

            // The checks run in a fixed order, so only the first failing condition is reported.
            if (inputLanguageFound)
            {
                // Only Java is accepted as input, even though any known language name parses.
                if (inputLanguageReference.language == Language.Java)
                {
                    if (languageFound)
                    {
                        if (programDirectory.exists())
                        {
                            // An existing output directory stops the run; perform creates the
                            // directory later with mkdirs.
                            if (!outputDirectory.exists())
                            {
                                perform(messages, programDirectory, outputLanguageReference.language, outputDirectory);
                            }
                            else
                            {
                                System.err.println("Directory already exists: " + outputDirectory.getPath());
                            }
                        }
                        else
                        {
                            System.err.println("Directory does not exist: " + programDirectory.getPath());
                        }
                    }
                    else
                    {
                        // Joins every language name with a comma and a space, then cuts the last
                        // two characters, e.g. Java and C first give "Java, C, " and then "Java,
                        // C".
                        String supportedLanguages = "";

                        for (Language l : Language.values())
                        {
                            supportedLanguages += l.getName() + ", ";
                        }

                        supportedLanguages = supportedLanguages.substring(0, supportedLanguages.length() - 2);

                        System.err.println("Output language not supported: " + outputLanguageName + ", supported languages are: " +
                                supportedLanguages);
                    }
                }
                else
                {
                    System.err.println("Input language not supported: " + inputLanguageName);
                }
            }
            else
            {
                System.err.println("Input language not found: " + inputLanguageName);
            }
        }
    }

    /**
     * messages is filled as the run proceeds and printed at the end; each step runs only after the
     * step before it succeeded.
     */
    private static void perform(@Out List<String> messages, File programDirectory, Language language, File outputDirectory)
    {
        Reference<LoginInfoDto> loginInfoDtoReference = new Reference<>();
        boolean success = GetUserData.getLoginInfo(loginInfoDtoReference);
        if (success)
        {
            LoginInfoDto userData = loginInfoDtoReference.referenced;

            // Zip program
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            success = ZipUtility.pack(programDirectory, byteArrayOutputStream, messages);
            if (success)
            {
                byte[] zipFileBytes = byteArrayOutputStream.toByteArray();

                // Only the output language is set on the DTO; the input language checked in main
                // is not sent.
                ConverterInputDto converterInputDto = new ConverterInputDto();
                converterInputDto.language = language;
                String token = userData.token;
                String computerId = ComputerID.getComputerIdentifier();

                // Encode zip file bytes to base 64 text
                double[] doubles = ArrayConversions.ByteArrayToDoubleArray(zipFileBytes);
                StringReference encoded = new StringReference();
                StringReference errorMessage = new StringReference();
                // The encoder takes one double per zip byte; every three bytes become four Base64
                // characters.
                success = Base64Encoder.Base64Encode(doubles, encoded, errorMessage);

                if (success)
                {
                    converterInputDto.programZipBytes = new String(encoded.string);
                    Reference<ConverterOutputDto> converterOutputDtoReference = new Reference<>();
                    // remoteConvert always sets the reference, so its messages can be copied
                    // before success is checked; on failure they are the only output.
                    success = remoteConvert(converterInputDto, converterOutputDtoReference, token, computerId);
                    messages.addAll(converterOutputDtoReference.referenced.messages);

                    if (success)
                    {
                        ConverterOutputDto converterOutputDto = converterOutputDtoReference.referenced;

                        // mkdirs also creates missing parents; main has already checked that the
                        // directory did not exist, so false here means creation failed.
                        success = outputDirectory.mkdirs();
                        if (success)
                        {
                            NumberArrayReference decoded = new NumberArrayReference();
                            // errorMessage is reused from encoding and is read again only if
                            // decoding fails.
                            success = Base64Decoder.Base64Decode(converterOutputDto.zipFileBytesBase64.toCharArray(), decoded,
                                    errorMessage);

                            if (success)
                            {
                                // The decoded numbers are turned back into bytes, one byte per
                                // number, before unzipping.
                                byte[] bytes = ArrayConversions.DoubleArrayToByteArray(decoded.numberArray);
                                // Unzip can report through messages itself; a general line is
                                // added on top when it fails.
                                success = UnzipUtility.unzip(bytes, outputDirectory, messages);
                                if (!success)
                                    messages.add("Unzip failed.");
                            }
                            else
                            {
                                messages.add(new String(errorMessage.string));
                            }
                        }
                        else
                        {
                            messages.add("Failed to create directory: " + outputDirectory);
                        }
                    }
                }
                else
                {
                    messages.add("Encoding failed " + outputDirectory);
                    messages.add(new String(errorMessage.string));
                }
            }
            else
            {
                messages.add("Zipping file failed: " + programDirectory);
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

    /**
     * The returned flag covers serialization, the HTTP call and reading the response. The
     * reference always receives an output object, with no zip data on failure.
     */
    private static boolean remoteConvert(ConverterInputDto converterInputDto, Reference<ConverterOutputDto> converterOutputReference, String token, String computerId)
    {
        String jsonInput = null;
        // Local messages collect serialization, HTTP and parse errors; they are merged into the
        // output object instead of being returned.
        List<String> messages = new ArrayList<>();
        boolean success = true;

        try
        {
            jsonInput = JSONReflectiveWriter.writeJSON(converterInputDto);
        }
        catch (JSONException e)
        {
            success = false;
            messages.add("Parsing input JSON failed.");
            converterOutputReference.referenced = new ConverterOutputDto();
            converterOutputReference.referenced.messages = messages;
        }

        if (success)
        {
            // The fixed path is appended to the base address that Config picks from
            // Idea10Environment.
            String targetURL = Config.getConverterServer() + "/converter/v1";
            URL url = HttpLib.stringToUrlNoException(targetURL);
            Map<String, String> headers = new HashMap<>();
            // Token and computer id are joined by a comma, e.g. token abc and id pc1 give abc,pc1.
            headers.put("Authorization", token + "," + computerId);
            Reference<String> outputStringReference = new Reference<>();
            // HTTP errors are written into the local message list.
            success = HttpLib.httpPostCall(url, jsonInput, outputStringReference, messages, headers);

            // Starts as an empty object, so after an HTTP failure the reference still gets a
            // non-null output carrying the local messages.
            ConverterOutputDto converterOutput = new ConverterOutputDto();

            if (success)
            {
                String jsonOutputString = outputStringReference.referenced;
                try
                {
                    // This reader variant signals malformed input by throwing, not through an
                    // error reference.
                    converterOutput = JSONReflectiveReader.readJSON(jsonOutputString, ConverterOutputDto.class);
                }
                catch (JSONException e)
                {
                    converterOutput = null;
                }
                // A null result from the reader is handled like an unparseable response: a
                // failure, with empty converter output.
                if (converterOutput == null)
                {
                    converterOutput = new ConverterOutputDto();
                    success = false;
                    messages.add("Parsing output JSON failed.");
                }

            }

            // Add any remaining messages created locally before or during the remote call.
            if (converterOutput.messages == null)
                 converterOutput.messages = new ArrayList<>();
            // The server's messages come first and the local ones are appended after them.
            converterOutput.messages.addAll(messages);
            // When serialization failed, the reference was set above with the local messages.
            converterOutputReference.referenced = converterOutput;
        }

        return success;
    }
}
