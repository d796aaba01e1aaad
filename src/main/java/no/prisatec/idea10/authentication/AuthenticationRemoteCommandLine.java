/*
 * Command-line client for a remote authentication service that runs login, logout or check
 * depending on its first argument. Each command builds a request object, turns it into JSON, posts
 * it with HttpLib to a path under Config's server address, and reads the reply JSON back into an
 * object. Login asks for a username and password and, when the server accepts, saves the returned
 * token to the file named by Config. Logout and check first load that token through GetUserData,
 * and logout deletes the file only after the server call succeeds. Every request carries the
 * identifier from ComputerID.
 */
package no.prisatec.idea10.authentication;

import com.progsbase.libraries.JSON.JSONException;
import com.progsbase.libraries.JSON.JSONReflectiveReader;
import com.progsbase.libraries.JSON.JSONReflectiveWriter;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import no.prisatec.idea10.httplib.HttpLib;
import no.prisatec.idea10.output.Reference;

import org.apache.commons.io.FileUtils;

public class AuthenticationRemoteCommandLine {
    public static void main(String[] args) throws IOException, JSONException {
        // Only the first argument is used; any further arguments are ignored.
        if (args.length >= 1) {
            String command = args[0];
            if (command.equals("login")) {
                LoginInputDTO loginInputDTO = new LoginInputDTO();
                // Reusing this one scanner for the password fallback matters, because a second
                // Scanner on System.in could miss lines this one has already buffered.
                Scanner scanner = new Scanner(System.in);
                System.out.print("Username: ");
                loginInputDTO.username = scanner.nextLine();
                System.out.print("Password: ");
                // The password is read through the console so it is not echoed. Without a console,
                // as when standard input is redirected, it is read as the next line.
                Console console = System.console();
                char[] value = console != null ? console.readPassword() : scanner.nextLine().toCharArray();
                loginInputDTO.password = new String(value);
                loginInputDTO.computerToken = ComputerID.getComputerIdentifier();
                List<String> messages = new ArrayList<>();
                boolean success;
                // Starts as null only to satisfy definite assignment; it is read only when
                // serialization has set success to true.
                String jsonInputString = null;
                try {
                    jsonInputString = JSONReflectiveWriter.writeJSON(loginInputDTO);
                    success = true;
                } catch (JSONException e) {
                    success = false;
                    messages.add(e.getMessage());
                }
                if (success) {
                    // The service path is appended to the server address that Config picks from
                    // the environment setting.
                    URL target = new URL(Config.getAuthenticationServer() + "/authentication/v1/login");
                    Reference<String> outputStringReference = new Reference<>();
                    // The return value reports whether the post succeeded and the reply body
                    // arrives in the reference; messages is printed afterwards, so texts added to
                    // it reach the user, and no extra headers are sent.
                    success = HttpLib.httpPostCall(target, jsonInputString, outputStringReference, messages, new HashMap<>());
                    if (success) {
                        String result = outputStringReference.referenced;
                        LoginOutDTO loginOutDTO = null;
                        try {
                            // If parsing fails loginOutDTO stays null, which is why the block
                            // below is guarded by success.
                            loginOutDTO = JSONReflectiveReader.readJSON(result, LoginOutDTO.class);
                            success = true;
                        } catch (JSONException e) {
                            success = false;
                            messages.add("Error reading JSON: " + e.getMessage());
                        }
                        if (success) {
                            // A delivered reply can still refuse the login; only the server's own
                            // success flag leads to storing the token.
                            if (loginOutDTO.success) {
                                System.out.println("Login successfull");
                                storeToken(loginOutDTO);
                            } else {
                                System.out.println("Login failed: " + loginOutDTO.message);
                            }
                        } else {
                            // The list prints in its toString form, e.g. [Error reading JSON:
                            // ...].
                            System.out.println("Login failed: " + messages);
                        }
                    } else {
                        // Failures of the post itself list each message on its own line.
                        for (String message: messages) {
                            System.out.println(" - " + message);
                        }
                    }
                }
            }
            else if (command.equals("logout")) {
                Reference<LoginInfoDto> loginInfoDtoReference = new Reference<>();
                // Fails when the token file is missing or is not valid JSON, which the message
                // below treats as not being logged in.
                boolean success = GetUserData.getLoginInfo(loginInfoDtoReference);
                if (success) {
                    LoginInfoDto loginInfoDto = loginInfoDtoReference.referenced;
                    LogoutInputDTO logoutInputDTO = new LogoutInputDTO();
                    logoutInputDTO.computerToken = ComputerID.getComputerIdentifier();
                    // The saved token names the session, and the computer identifier is sent
                    // alongside it as at login.
                    logoutInputDTO.token = loginInfoDto.token;
                    String jsonInputString = null;
                    List<String> messages = new ArrayList<>();
                    try {
                        jsonInputString = JSONReflectiveWriter.writeJSON(logoutInputDTO);
                        success = true;
                    } catch (JSONException e) {
                        success = false;
                        messages.add("Error reading JSON: " + e.getMessage());
                    }
                    if (success) {
                        URL target = new URL(Config.getAuthenticationServer() + "/authentication/v1/logout");
                        Reference<String> outputStringReference = new Reference<>();
                        success = HttpLib.httpPostCall(target, jsonInputString, outputStringReference, messages, new HashMap<>());
                        // Deletion runs only after a successful post, so after a failed call the
                        // token file remains.
                        if (success) {
                            System.out.println("Logout success.");
                            String tokenStorageFileName = Config.getTokenStorageLocation();
                            File tokenStorageFile = new File(tokenStorageFileName);
                            // delete returns false rather than throwing when the file cannot be
                            // removed.
                            success = tokenStorageFile.delete();
                            if (!success) {
                                System.out.println("Deleting login information file failed: " + tokenStorageFileName);
                            }
                        } else {
                            System.out.println("Logout failed: " + messages);
                        }
                    }
                }
                else {
                    System.out.println("Reading login info file failed: Are you logged in?");
                }
            }
            else if (command.equals("check")) {
                Reference<LoginInfoDto> loginInfoDtoReference = new Reference<>();
                boolean success = GetUserData.getLoginInfo(loginInfoDtoReference);
                if (success) {
                    LoginInfoDto loginInfoDto = loginInfoDtoReference.referenced;
                    CheckInputDTO checkInputDTO = new CheckInputDTO();
                    checkInputDTO.computerToken = ComputerID.getComputerIdentifier();
                    checkInputDTO.token = loginInfoDto.token;
                    String jsonInputString = null;
                    List<String> messages = new ArrayList<>();
                    try {
                        jsonInputString = JSONReflectiveWriter.writeJSON(checkInputDTO);
                        success = true;
                    } catch (JSONException e) {
                        success = false;
                        messages.add("Error reading JSON: " + e.getMessage());
                    }
                    if (success) {
                        URL target = new URL(Config.getAuthenticationServer() + "/authentication/v1/check");
                        Reference<String> outputStringReference = new Reference<>();
                        // Check changes nothing locally; it only reports the server's verdict on
                        // the stored token.
                        success = HttpLib.httpPostCall(target, jsonInputString, outputStringReference, messages, new HashMap<>());
                        if (success) {
                            String jsonString = outputStringReference.referenced;
                            CheckOutputDTO checkOutputDTO = null;
                            try {
                                checkOutputDTO = JSONReflectiveReader.readJSON(jsonString, CheckOutputDTO.class);
                                success = true;
                            } catch (JSONException e) {
                                success = false;
                                messages.add("Error reading JSON: " + e.getMessage());
                            }
                            if (success) {
                                if (checkOutputDTO.success) {
                                    System.out.println("You are logged in.");
                                } else {
                                    System.out.println("You are not logged in: " + checkOutputDTO.message);
                                }
                            } else {
                                System.out.println("Message: " + messages);
                            }
                        } else {
                            System.out.println("Message: " + messages);
                        }
                    }
                }
                else {
                    System.out.println("Reading login info file failed: Are you logged in?");
                }
            }
            else {
                System.out.println("Unknown command: " + command);
            }
        }
        else {
            System.out.println("Usage <login, logout, check>");
        }
    }

    /**
     * Keeps only the token from the reply, written as LoginInfoDto JSON in UTF-8 so GetUserData
     * can read it back; an existing file is overwritten and FileUtils creates missing parent
     * folders.
     */
    private static void storeToken(LoginOutDTO loginOutDTO) throws IOException, JSONException {
        String tokenStorageFileName = Config.getTokenStorageLocation();
        // Write token to a file in user home folder
        File tokenStorageFile = new File(tokenStorageFileName);
        LoginInfoDto loginInfoDto = new LoginInfoDto();
        loginInfoDto.token = loginOutDTO.token;
        String jsonString = JSONReflectiveWriter.writeJSON(loginInfoDto);
        FileUtils.writeStringToFile(tokenStorageFile, jsonString, StandardCharsets.UTF_8);
    }

}
