/*
 * Imports a program's dependencies from a repository cache into an import directory. The entry
 * point checks the cache and program directories and the program's info.json, then reads that
 * file. It has Dependencies collect and verify the dependency tree and rejects a public program
 * that depends on a private one. PrefixCalculator then renames prefixes and computes an import
 * order, and each item after the first in that order is fetched and unzipped into a throwaway
 * workspace folder and copied into the import directory in one of the two ImportStyle layouts.
 * Steps report problems by appending to the shared messages list and returning false, and any
 * false result skips the copying.
 */
package no.prisatec.idea10.dependencies;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.prisatec.idea10.converter.Language;
import no.prisatec.idea10.dependencies.importorder.DependencyItem;
import no.prisatec.idea10.dependencies.importorder.ImportDependenciesOrder;
import no.prisatec.idea10.output.Out;
import no.prisatec.idea10.output.Reference;
import no.prisatec.programinfo.InfoFileReader;
import no.prisatec.programinfo.ProgramInfoStringMapper;
import no.prisatec.programinfo.ProgramInfoTree;
import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Main logic for importing dependencies
 *
 */
public class ImportDependencies {
    /**
     * Import into the imports directory next to a program directory
     * @param repoCacheDirectory Repository cache directory
     * @param programDirectory The program being imported for
     * @param messages The error and warning message list
     * @param combinedLoginToken The authentication token
     * @param includeTests Include import of test dependencies
     * @param importDependenciesOrderReference An output reference containing the import order of the tree that was processed
     */
    public static boolean importDependencies(
            File repoCacheDirectory,
            Language language,
            File programDirectory,
            List<String> messages,
            ImportStyle importStyle,
            String combinedLoginToken,
            boolean includeTests,
            @Out Reference<ImportDependenciesOrder> importDependenciesOrderReference) {

        // The import directory is a folder named imports beside the program directory, e.g.
        // /work/app gives /work/app/../imports, which resolves to /work/imports.
        return importDependencies(
                repoCacheDirectory,
                language,
                programDirectory,
                new File(programDirectory.getPath() + "/../imports"),
                importStyle,
                messages,
                combinedLoginToken,
                includeTests,
                importDependenciesOrderReference);
    }

    /**
     * Import into a program directory
     * @param repoCacheDirectory Repository cache directory
     * @param programDirectory The program being imported for
     * @param importDirectory Where the imports will be stored
     * @param messages The error and warning message list
     * @param combinedLoginToken The authentication token
     * @param includeTests Include import of test dependencies
     * @param importDependenciesOrderReference An output reference containing the import order of the tree that was processed
     */
    public static boolean importDependencies(
            File repoCacheDirectory,
            Language language,
            File programDirectory,
            File importDirectory,
            ImportStyle importStyle,
            List<String> messages,
            String combinedLoginToken,
            boolean includeTests,
            @Out Reference<ImportDependenciesOrder> importDependenciesOrderReference) {

        boolean success = true;

        // A missing cache directory is created first, so this fails only when it still does not
        // exist afterwards.
        success = checkRepositoryDirectory(repoCacheDirectory, messages);
        if (success) {
            success = checkProgramDirectory(programDirectory, messages);
            if (success) {
                String infoFileName = programDirectory.getPath() + "/info.json";
                success = checkProgramInfoFile(infoFileName, messages);
                if (success) {
                    Reference<ProgramInfo> programInfoReference = new Reference<>();

                    success = readInfoFile(new File(infoFileName), messages, programInfoReference);

                    if (success) {
                        ProgramInfo programInfo = programInfoReference.referenced;
                        List<Dependency> imports = new ArrayList<Dependency>();
                        ProgramInfoTree programInfoTree = new ProgramInfoTree();

                        // Fills imports and programInfoTree, which the privacy check and the
                        // prefix calculation below read.
                        success = Dependencies.collectAndVerifyImports(repoCacheDirectory, language, programInfo, imports, messages, combinedLoginToken, includeTests, programInfoTree);
                        // Must run before calculatePrefixes, which changes the prefixes that locate the
                        // dependencies' info files in the cache.
                        success = success && checkThatPublicDoesNotDependOnPrivate(programInfo, language, imports, repoCacheDirectory, messages, includeTests);

                        // Prefixes and the order are computed and published through the reference
                        // even when verification failed, as long as the root info file was read.
                        PrefixCalculator.calculatePrefixes(programInfoTree);
                        // Must come after calculatePrefixes, because building each item splits the
                        // combined " -> " prefixes that calculatePrefixes writes into the tree.
                        ImportDependenciesOrder importDependenciesOrder = PrefixCalculator.computeImportOrder(programInfoTree);
                        importDependenciesOrderReference.referenced = importDependenciesOrder;

                        // Files are copied only when every check above passed.
                        if (success) {
                            success = performImports(importDependenciesOrder, language, repoCacheDirectory, importDirectory, importStyle, messages, includeTests, combinedLoginToken);
                        }
                    }
                }
            }
        }

        return success;
    }

    /**
     * Checks every dependency rather than stopping at the first problem, so each private
     * dependency or unreadable info file adds its own message. Info files are read even when the
     * root is private, so an unreadable one fails the check either way; only a public root is
     * refused private dependencies.
     */
    private static boolean checkThatPublicDoesNotDependOnPrivate(ProgramInfo programInfo, Language language, List<Dependency> dependencies,
                                                                 File repoDirectory, List<String> messages, boolean includeTests) {
        boolean valid = true;
        for (Dependency dependency : dependencies) {
            String dependencyInfoFileName = Dependencies.getInfoFileNameFromDependency(repoDirectory, language, dependency, includeTests);
            Reference<ProgramInfo> programInfoReference = new Reference<ProgramInfo>();
            if (readInfoFile(new File(dependencyInfoFileName), messages, programInfoReference)) {
                ProgramInfo dependencyProgramInfo = programInfoReference.referenced;
                boolean rootProgramIsPublic = !programInfo.isPrivate;
                if (rootProgramIsPublic) {
                    boolean dependencyIsPublic = !dependencyProgramInfo.isPrivate;
                    if (!dependencyIsPublic) {
                        messages.add("Public program cannot depend on private program.");
                        valid = false;
                    }
                }
            } else {
                messages.add("Reading info file failed: " + dependencyInfoFileName);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Check that the info file exists
     * @param infoFileName the info file name
     * @param messages output messages
     * @return success
     */
    public static boolean checkProgramInfoFile(String infoFileName, List<String> messages) {
        boolean success = true;

        File infoFile = new File(infoFileName);

        // Only existence is checked here; a path that exists but cannot be read as a file fails
        // later in readInfoFile.
        if (!infoFile.exists()) {
            messages.add("Info file does not exist: " + infoFile.getPath());
            success = false;
        }

        return success;
    }

    /**
     * Read info file
     * @param infoFile the file
     * @param messages the messages for this action
     * @param programInfoReference the fetched program info
     * @return success
     */
    public static boolean readInfoFile(File infoFile, @Out List<String> messages, @Out Reference<ProgramInfo> programInfoReference) {
        boolean success = true;
        String filecontents = "";

        // An IOException leaves success false and is reported below with the file path only; the
        // exception text is dropped.
        try {
            filecontents = FileUtils.readFileToString(infoFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            success = false;
        }

        if (success) {
            // Parsing and its error messages are left to InfoFileReader, which fills
            // programInfoReference when it succeeds.
            success = InfoFileReader.readInfoFile(filecontents, messages, programInfoReference);
        } else {
            messages.add("Could not read file: " + infoFile.getPath());
        }

        return success;
    }

    private static boolean checkProgramDirectory(File programDirectory, @Out List<String> messages) {
        boolean success = true;

        if (!programDirectory.exists()) {
            messages.add("Program directory does not exist: " + programDirectory.getPath());
            success = false;
        }

        return success;
    }

    private static boolean checkRepositoryDirectory(File repoDirectory, @Out List<String> messages) {
        boolean success = true;

        if (!repoDirectory.exists()) {
            // The result of mkdirs is not used; the existence check below decides success.
            repoDirectory.mkdirs();
        }

        if (!repoDirectory.exists()) {
            messages.add("Repository directory does not exist: " + repoDirectory.getPath());
            success = false;
        }

        return success;
    }

    private static boolean performImports(ImportDependenciesOrder imports, Language language, File repoCacheDirectory, File importDirectory, ImportStyle importStyle, @Out List<String> messages, boolean includeTests, String combinedLoginToken) {
        // The loop condition stops at the first failing import, so later dependencies are not
        // copied.
        boolean success = true;

        // Skip 0 entry - the root
        for (int i = 1; i < imports.dependencyItems.size() && success; i++) {
            DependencyItem dependencyItem = imports.dependencyItems.get(i);
            success = doImport(repoCacheDirectory, language, dependencyItem, importDirectory, importStyle, messages, includeTests, combinedLoginToken);
        }
        return success;
    }

    private static boolean doImport(File repoCacheDirectory, Language language, DependencyItem dependencyItem, File importDirectory, ImportStyle importStyle, @Out List<String> messages, boolean includeTests, String combinedLoginToken) {
        // Each dependency is unzipped into its own randomly named workspace folder, so two imports
        // do not share a folder. The folder is deleted once the import is done.
        String programVersionRepoPath = repoCacheDirectory + "/workspace/" + UUID.randomUUID() + "/";

        // The fetch result is kept, but the folder's existence below decides whether the version
        // is reported as missing; a fetch that fails after creating the folder skips the copy
        // without adding a message here.
        boolean success = Dependencies.fetchAndUnzip(dependencyItem, language, new File(programVersionRepoPath), messages, combinedLoginToken, includeTests);
        String versionString = ProgramInfoStringMapper.fromVersion(dependencyItem.programInfo.version);
        String namespaceString = StringUtils.join(dependencyItem.programInfo.organizationNamespace.path, ".");
        // E.g. namespace path [no, prisatec] and name core give "no.prisatec core " followed by
        // the version string; used only in messages.
        String importName = namespaceString + " " + dependencyItem.programInfo.name + " " + versionString;

        if (new File(programVersionRepoPath).exists()) {

            String dst = importDirectory.getPath();
            if (success) {
                // dependencyItem.prefix is the renamed target prefix that PrefixCalculator split
                // out of the combined prefix, or empty for the root.
                if (importStyle == ImportStyle.IDE) {
                    success = importIDEStyle(dependencyItem.programInfo.name, dependencyItem.prefix, importName, programVersionRepoPath, dst, messages);
                } else if (importStyle == ImportStyle.Normal) {
                    success = importNormalStyle(dependencyItem.programInfo.name, dependencyItem.prefix, importName, programVersionRepoPath, dst, messages);
                }
            }
        } else {
            messages.add("Version of program does not exist in repo: " + importName);
            success = false;
        }
        // The workspace folder is removed on every path, including failures; a failed delete is
        // not reported.
        deleteDir(programVersionRepoPath);

        return success;
    }

    private static boolean importIDEStyle(String programName, String prefix, String importName, String programVersionRepoPath, String dst, List<String> messages) {
        boolean success = true;

        // IDE style merges the dependency's main folder straight into the shared import directory
        // and keeps only its info.json in a per-program folder, e.g. prefix lib_ and name core
        // give dst/lib_core/info.json.
        String infoDestinationName = dst + "/" + prefix + programName + "/info.json";
        // Runs before anything is copied, so a prefix or name whose path leaves dst aborts this
        // import with nothing written.
        if (!isInsideDirectory(new File(dst), new File(infoDestinationName))) {
            messages.add("Import destination is outside the import directory: " + importName);
            return false;
        }

        // A dependency without a main folder imports only its info.json.
        if (new File(programVersionRepoPath + "/main").exists()) {
            // copyDir's own error text goes into a throwaway list; the generic message below is
            // what reaches the caller.
            success = copyDir(programVersionRepoPath + "/main", dst, new ArrayList<String>());
        }

        if (success) {
            success = copyFile(programVersionRepoPath + "/info.json", infoDestinationName, new ArrayList<String>());
            if (success) {
                System.out.println("Imported " + importName);
            } else {
                messages.add("Import of info.json failed: " + importName);
            }
        } else {
            messages.add("Import failed: " + importName);
        }

        return success;
    }

    private static boolean importNormalStyle(String programName, String prefix, String importName, String programVersionRepoPath, String dst, List<String> messages) {
        boolean success = true;

        // Normal style copies the whole unpacked dependency, info.json included, into
        // dst/prefix+name, e.g. dst/lib_core.
        String destinationName = dst + "/" + prefix + programName;
        File destination = new File(destinationName);

        if (!isInsideDirectory(new File(dst), destination)) {
            messages.add("Import destination is outside the import directory: " + importName);
            return false;
        }

        if (!destination.exists()) {
            // A false result from mkdirs is reported below as a directory creation error.
            success = destination.mkdirs();
        }

        if (success) {
            success = copyDir(programVersionRepoPath, destinationName, new ArrayList<String>());
            if (!success) {
                messages.add("Import failed: " + importName);
            }
        } else {
            messages.add("Error creating directory: " + destinationName);
        }

        return success;
    }

    private static boolean isInsideDirectory(File base, File target) {
        try {
            // Both paths are made canonical, resolving .. and symbolic links, and Path.startsWith
            // compares whole name elements, so /x/imports2 is not inside /x/imports while base
            // itself counts as inside. A path that cannot be canonicalized counts as outside.
            Path basePath = base.getCanonicalFile().toPath();
            Path targetPath = target.getCanonicalFile().toPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Delete a directory
     * @param dst Directory to delete
     * @return Whether success or not
     */
    public static boolean deleteDir(String dst) {
        try {
            // Removes the folder with all its contents.
            FileUtils.deleteDirectory(new File(dst));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Copy source directory to destination directory.
     * @param src The source directory
     * @param dst The destination directory
     * @param messages The output messages
     * @return Success or failure
     */
    public static boolean copyDir(String src, String dst, @Out List<String> messages) {
        try {
            // Copies the contents of src into dst, creating dst when needed; files already in dst
            // that are not overwritten stay.
            FileUtils.copyDirectory(new File(src), new File(dst));
        } catch (IOException e) {
            messages.add("Could not copy directory: " + e.getMessage());
            return false;
        }
        return true;
    }

    private static boolean copyFile(String src, String dst, @Out List<String> messages) {
        try {
            // Missing parent folders of dst are created, which supplies the per-program info.json
            // folder in IDE style.
            FileUtils.copyFile(new File(src), new File(dst));
        } catch (IOException e) {
            messages.add("Could not copy file: " + e.getMessage());
            return false;
        }
        return true;
    }
}
