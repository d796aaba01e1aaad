/*
 * Command-line entry point that imports a program's dependencies. It works out a language, two
 * directories and an import style from the arguments, reads the stored login, then calls
 * ImportDependencies.importDependencies with the token joined to the computer identifier. Errors
 * are collected in one message list rather than thrown, and they are printed to standard error at
 * the end. Because of this, a bad language name still lets the defaults be worked out before the
 * import is skipped. With no arguments or a help flag, only the usage text is printed.
 */
package no.prisatec.idea10.dependencyimporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.prisatec.idea10.authentication.ComputerID;
import no.prisatec.idea10.authentication.GetUserData;
import no.prisatec.idea10.authentication.LoginInfoDto;
import no.prisatec.idea10.converter.Language;
import no.prisatec.idea10.converter.LanguageReference;
import no.prisatec.idea10.dependencies.ImportDependencies;
import no.prisatec.idea10.dependencies.ImportStyle;
import no.prisatec.idea10.dependencies.importorder.ImportDependenciesOrder;
import no.prisatec.idea10.output.Reference;

public class ImportDependenciesCommandLine
{
    public static void main(String [] args)
    {
        // Only the first argument is checked for help flags, and an empty array also lands here,
        // so args[0] below is never read from an empty array.
        if (args.length == 0 || args[0].equals("-h") || args[0].equals("--help") || args[0].equals("-?"))
        {
            System.out.println("Usage: Use of of these alternatives:\n" +
                    "\t1) <language> <repo-cache-location> <program-location>, <Import style (Normal, IDE)>\n" +
                    "\t2) <language> <Import style (Normal, IDE)> (repo-cache-location is set to (HOME)/.idea10/repo, program-location to CWD)\n" +
                    "\t3) <language> (repo-cache-location is set to (HOME)/.idea10/repo, program-location to CWD, import style is normal.)\n" +
                    "\n" +
                    "\t<language> can be one of: " + Language.generateNameListForDocs()
            );
        }
        else
        {

            List<String> messages = new ArrayList<>();
            File repoCacheDirectory;
            File programLocation;
            LanguageReference languageReference = new LanguageReference();
            ImportStyle importStyle;
            // Java is only a placeholder so the variable is assigned; the language is used only
            // when the name lookup succeeded.
            Language language = Language.Java;

            String languageName = args[0];
            // On an unknown name the failure is recorded in messages and nothing is imported.
            boolean success = Language.nameToLanguage(languageName, languageReference);
            if (success) {
                language = languageReference.language;
            }
            else
            {
                messages.add("Language not found. Available languages are: " + Language.generateNameListForDocs());
            }

            // Four arguments give explicit paths and style, with the repo cache second and the
            // program location third, e.g. "Java /tmp/repo ./prog IDE". Any other count falls back
            // to the working directory and the home repo cache.
            if (args.length == 4) {
                programLocation = new File(args[2]);
                repoCacheDirectory = new File(args[1]);
                // ImportStyle.valueOf is case-sensitive and throws IllegalArgumentException on an
                // unknown name, which ends the program instead of adding a message.
                importStyle = ImportStyle.valueOf(args[3]);
            }
            else
            {
                programLocation = new File(getCwd());
                repoCacheDirectory = new File(getHomeRepoCachePathName());
                if (args.length == 2) {
                    // With two arguments the second is the style; with one or three arguments,
                    // Normal is used.
                    importStyle = ImportStyle.valueOf(args[1]);
                } else {
                    importStyle = ImportStyle.Normal;

                }
            }
            if (success)
            {
                Reference<LoginInfoDto> loginInfoDtoReference = new Reference<>();
                success = GetUserData.getLoginInfo(loginInfoDtoReference);
                if (success) {
                    LoginInfoDto loginInfoDto = loginInfoDtoReference.referenced;

                    // Token and computer identifier are joined with a comma; the upload command
                    // builds its Authorization header in the same form.
                    String combinedLoginToken = loginInfoDto.token + "," + ComputerID.getComputerIdentifier();
                    Reference<ImportDependenciesOrder> importDependenciesOrderReference = new Reference<>();
                    System.out.println("CWD: " + programLocation);
                    success = ImportDependencies.importDependencies(
                            repoCacheDirectory, language, programLocation, messages,
                            importStyle, combinedLoginToken, false,
                            importDependenciesOrderReference);
                }
                else {
                    messages.add("Unable to read login token: Are you logged in?");
                }
            }
            // The list is shared with importDependencies, so errors it added are printed here too.
            if(!messages.isEmpty()) {
                System.err.println("Error:");
                for (String errorMessage : messages) {
                    System.err.println(" - " + errorMessage);
                }
            }
        }
    }

    public static String getHomeRepoCachePathName()
    {
        // HOME is preferred; if it is unset, the JVM user.home property is used, e.g. /home/user
        // gives /home/user/.idea10/repo.
        String home = System.getenv("HOME");
        if (home == null)
            home = System.getProperty("user.home");
        return home + "/.idea10/repo";
    }

    public static String getCwd()
    {
        // An empty relative path resolves against the JVM working directory, giving the absolute
        // current directory.
        return new File("").getAbsolutePath();
    }
}
