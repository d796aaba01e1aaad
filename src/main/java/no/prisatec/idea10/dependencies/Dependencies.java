/*
 * Resolves a program's dependency graph against a local repo cache laid out as
 * language/namespace/name/version/prefix/includeTests, and downloads package zips from the online
 * repo viewer when a package is missing or is a snapshot. collectAndVerifyImports walks runtime
 * and then development dependencies depth-first. It appends each newly seen dependency to the
 * caller's imports list, mirrors the walk in a ProgramInfoTree and prints an indented trace to
 * standard output. findAllDependencies walks an already imported base directory instead, using
 * prefixes from an ImportDependenciesOrder. Every loop stops at its first failure, which is
 * reported as false plus text added to messages.
 */
package no.prisatec.idea10.dependencies;

import com.progsbase.libraries.JSON.JSONException;
import com.progsbase.libraries.JSON.JSONReflectiveWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.prisatec.idea10.UnzipUtility;
import no.prisatec.idea10.converter.Language;
import no.prisatec.idea10.converter.MIMETypes;
import no.prisatec.idea10.dependencies.importorder.DependencyItem;
import no.prisatec.idea10.dependencies.importorder.ImportDependenciesOrder;
import no.prisatec.idea10.httplib.FileDownloader;
import no.prisatec.idea10.output.Out;
import no.prisatec.idea10.output.Reference;
import no.prisatec.programinfo.DependencyComparator;
import no.prisatec.programinfo.ProgramInfoStringMapper;
import no.prisatec.programinfo.ProgramInfoTree;
import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.apache.commons.lang.StringUtils;

public class Dependencies {
    /**
     * Built once when the class loads, so Idea10Environment must be set before first use; an empty
     * server value leaves the relative "/repoviewer/".
     */
    public final static String onlineRepoUrl = Config.getRepoViewerServer() + "/repoviewer/";

    /**
     * Recursively adds every transitive dependency to dependencies, reading each one's info.json
     * under importBase. Test dependencies are taken only at the top level, because the recursion
     * passes includeTests false. A dependency already in the list still has its info file read but
     * is not recursed into, which ends cycles and repeats.
     */
    public static boolean findAllDependencies(File importBase, ProgramInfo programInfo, boolean includeTests, @Out List<String> messages, @Out List<Dependency> dependencies, ImportDependenciesOrder importDependenciesOrder) {
        boolean success = true;
        // A fresh copy, so adding the development dependencies leaves
        // programInfo.runtimeDependencies unchanged.
        List<Dependency> subdependencies = new ArrayList<Dependency>(programInfo.runtimeDependencies);
        if (includeTests) {
            subdependencies.addAll(programInfo.developmentDependencies);
        }
        // The loop condition stops at the first dependency whose info file cannot be read.
        for(int i = 0; i < subdependencies.size() && success; i++) {
            Dependency subdependency = subdependencies.get(i);
            boolean found = false;
            for(Dependency dependency : dependencies) {
                if (DependencyComparator.equals(subdependency, dependency)) {
                    found = true;
                }
            }
            DependencyItem dependencyItem = getDependencyItem(subdependency, importDependenciesOrder.dependencyItems);
            Reference<ProgramInfo> programInfoReference = new Reference<ProgramInfo>();
            // The order item's prefix chooses the folder, e.g. prefix "a_" and program "Foo" give
            // importBase/a_Foo/info.json.
            String infoFileName = importBase.getAbsolutePath() + "/" + dependencyItem.prefix + subdependency.programName + "/info.json";
            success = ImportDependencies.readInfoFile(new File(infoFileName), messages, programInfoReference);
            if (success) {
                ProgramInfo dependencyProgramInfo = programInfoReference.referenced;
                if (!found) {
                    // Added before recursing, so a path that leads back here sees it as found and
                    // does not walk it again.
                    dependencies.add(subdependency);
                    success = findAllDependencies(importBase, dependencyProgramInfo, false, messages, dependencies, importDependenciesOrder);
                }
            } else {
                messages.add("Failed to find dependency: " + subdependency.programName + ", have you imported the dependencies?");
            }
        }
        return success;
    }

    /**
     * Scans the whole list with no early exit, so when several items match the last one wins;
     * returns null when none match.
     */
    public static DependencyItem getDependencyItem(Dependency dependency, List<DependencyItem> dependencyItems) {
        DependencyItem ret = null;
        for(DependencyItem dependencyItem : dependencyItems) {
            if (DependencyComparator.equals(dependencyItem.programInfo, dependency)) {
                ret = dependencyItem;
            }
        }
        return ret;
    }

    /**
     * Sets up the given tree as the root for programInfo, then resolves runtime dependencies
     * before development ones, both at indent level 0. imports is appended to, not cleared.
     */
    public static boolean collectAndVerifyImports(File repoCacheDirectory, Language language, ProgramInfo programInfo, @Out List<Dependency> imports, @Out List<String> messages, String combinedLoginToken, boolean includeTests, @Out ProgramInfoTree programInfoTree) {
        // The root node has no Dependency and is marked new; any existing subtrees are replaced by
        // a new empty list.
        programInfoTree.node = programInfo;
        programInfoTree.dependency = null;
        programInfoTree.subtrees = new ArrayList<ProgramInfoTree>();
        programInfoTree.isNew = true;

        boolean success = addDependencies(repoCacheDirectory, language, imports, programInfo.runtimeDependencies, 0, messages, combinedLoginToken, includeTests, programInfoTree);
        if (success) {
            // Development dependencies are tried only if every runtime dependency succeeded.
            success = addDependencies(repoCacheDirectory, language, imports, programInfo.developmentDependencies, 0, messages, combinedLoginToken, includeTests, programInfoTree);
        }
        return success;
    }

    /**
     * Resolves each dependency in order under programInfoTree, stopping at the first failure and
     * naming it with its version in messages; tabs sets the printed indent.
     */
    private static boolean addDependencies(File repoCacheDirectory, Language language, @Out List<Dependency> imports, List<Dependency> dependencies, int tabs, @Out List<String> messages, String combinedLoginToken, boolean includeTests, ProgramInfoTree programInfoTree) {
        boolean success = true;
        for (int i = 0; i < dependencies.size() && success; i++) {
            Dependency dependency = dependencies.get(i);
            success = addDependency(repoCacheDirectory, language, imports, dependency, tabs, messages, combinedLoginToken, includeTests, programInfoTree);
            if (!success) {
                messages.add("Adding dependency failed: " + dependency.programName + ", " + ProgramInfoStringMapper.fromVersion(dependency.version));
            }
        }
        return success;
    }

    /**
     * Makes sure one dependency is in the cache and attaches a node for it under programInfoTree.
     * If the dependency is not yet in imports (ignoring prefix), it is recorded there and its
     * runtime dependencies are resolved one level deeper. A repeated dependency still gets a tree
     * node, marked isNew false, but is not walked again, which ends cycles.
     */
    private static boolean addDependency(File repoCacheDirectory, Language language, @Out List<Dependency> imports, Dependency dependency, int tabs, @Out List<String> messages, String combinedLoginToken, boolean includeTests, ProgramInfoTree programInfoTree) {
        boolean success = true;
        String versionString = ProgramInfoStringMapper.fromVersion(dependency.version);
        String namespaceString = StringUtils.join(dependency.namespace.path, ".");
        // E.g. namespace [no, example], empty prefix, name Lib and versionString "1.0" give
        // "no.example Lib v1.0".
        String importName = namespaceString + " " +  dependency.prefix + dependency.programName + " v" + versionString;

        // The progress line is finished by println on the added and already-added paths; failure
        // paths leave it without a newline.
        drawTabs(tabs);
        System.out.print("+ " + importName);

        String programRepoPathName = repoCacheDirectory.getPath() + "/" + language.getName();
        for (String part : dependency.namespace.path) {
            programRepoPathName = programRepoPathName + "/" + part;
        }

        String prefixSuffix = "/" + dependency.prefix;
        // An empty prefix becomes directory "0" so the path has no empty segment;
        // getInfoFileNameFromDependency applies the same rule and the two must stay in step.
        if (dependency.prefix.isEmpty()) {
            prefixSuffix = "/0";
        }
        // E.g. Java, namespace [no, example], Lib, "1.0", empty prefix, includeTests true gives
        // <cache>/Java/no/example/Lib/1.0/0/true.
        programRepoPathName = programRepoPathName + "/" + dependency.programName + "/" + versionString + prefixSuffix + "/" + includeTests;

        File programRepoPath = new File(programRepoPathName);
        // Rejects any path that leaves the cache once canonicalised, e.g. a namespace part or
        // program name of "..".
        if (!isInsideDirectory(repoCacheDirectory, programRepoPath)) {
            messages.add("Invalid dependency path: " + importName);
            success = false;
        } else if (!programRepoPath.exists() || dependency.version.snapshot) {
            System.out.print(" (resolving from online repo)");
            success = fetchAndUnzip(namespaceString, language, dependency.programName, versionString, programRepoPath, messages, combinedLoginToken, dependency.prefix, includeTests, dependency.version.snapshot);
        }

        if (success) {
            if (programRepoPath.exists()) {
                // Checked before this dependency is added to imports, so it reflects only earlier
                // ones; a prefix difference does not count, so the same program under another
                // prefix is treated as already added.
                boolean added = alreadyAddedIgnorePrefix(imports, dependency);
                Reference<ProgramInfoTree> programInfoTreeReference = new Reference<ProgramInfoTree>();
                success = addDependencyToTree(dependency, programInfoTree, repoCacheDirectory, language, includeTests, messages, programInfoTreeReference);
                if (success) {
                    ProgramInfoTree dependencyProgramInfoTree = programInfoTreeReference.referenced;

                    if (!added) {
                        dependencyProgramInfoTree.isNew = true;
                        System.out.println("");

                        // Recorded before the recursion, so a cycle back to this dependency is
                        // caught by alreadyAddedIgnorePrefix.
                        imports.add(dependency);

                        success = addSubdependencies(repoCacheDirectory, language, imports, dependency, tabs + 1, messages, combinedLoginToken, includeTests, dependencyProgramInfoTree);
                    } else {
                        // A repeat stays in the tree for the printed structure but is flagged not
                        // new and its subtree is left empty.
                        dependencyProgramInfoTree.isNew = false;
                        System.out.println(" (already added)");
                    }
                } else {
                    messages.add("Error reading infofile.");
                }
            } else {
                messages.add("Program does not exist in repo: " + importName);
                success = false;
            }
        }
        return success;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator
     * stops a sibling such as /cacheX from matching base /cache. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Two spaces per nesting level in the console trace.
     */
    private static void drawTabs(int tabs) {
        for (int i = 0; i < tabs; i++) {
            System.out.print("  ");
        }
    }

    /**
     * Checks the whole list; prefixes are ignored through DependencyComparator.equalsIgnorePrefix.
     */
    private static boolean alreadyAddedIgnorePrefix(List<Dependency> imports, Dependency dependency) {
        boolean isAlreadyAdded = false;
        for (Dependency anImport : imports) {
            if (DependencyComparator.equalsIgnorePrefix(anImport, dependency)) {
                isAlreadyAdded = true;
            }
        }

        return isAlreadyAdded;
    }

    /**
     * Reads the dependency's cached info.json and resolves only its runtime dependencies under
     * dependencyTree, so development dependencies of dependencies are not pulled in.
     */
    private static boolean addSubdependencies(File repoCacheDirectory, Language language, List<Dependency> imports, Dependency dependency, int tabs, @Out List<String> messages, String combinedLoginToken, boolean includeTests, ProgramInfoTree dependencyTree) {
        String infoFileName = getInfoFileNameFromDependency(repoCacheDirectory, language, dependency, includeTests);

        boolean success = ImportDependencies.checkProgramInfoFile(infoFileName, messages);
        if (success) {
            Reference<ProgramInfo> programInfoReference = new Reference<ProgramInfo>();
            success = ImportDependencies.readInfoFile(new File(infoFileName), messages, programInfoReference);
            if (success) {
                ProgramInfo programInfo = programInfoReference.referenced;

                success = addDependencies(repoCacheDirectory, language, imports, programInfo.runtimeDependencies, tabs, messages, combinedLoginToken, includeTests, dependencyTree);
            }
        }

        return success;
    }

    /**
     * Reads the cached info.json, appends a new node under programInfoTree and returns it through
     * the reference. On failure nothing is appended and the reference stays unset.
     */
    private static boolean addDependencyToTree(Dependency dependency, ProgramInfoTree programInfoTree, File repoCacheDirectory, Language language, boolean includeTests, List<String> messages, Reference<ProgramInfoTree> programInfoTreeReference) {
        String infoFileName = getInfoFileNameFromDependency(repoCacheDirectory, language, dependency, includeTests);
        boolean success = ImportDependencies.checkProgramInfoFile(infoFileName, messages);
        if (success) {
            Reference<ProgramInfo> programInfoReference = new Reference<ProgramInfo>();
            success = ImportDependencies.readInfoFile(new File(infoFileName), messages, programInfoReference);
            if (success) {
                ProgramInfo programInfo = programInfoReference.referenced;

                ProgramInfoTree dependencyTree = new ProgramInfoTree();
                // Appended in visit order, so subtrees follow the order in which dependencies are
                // listed.
                programInfoTree.subtrees.add(dependencyTree);
                dependencyTree.node = programInfo;
                dependencyTree.dependency = dependency;
                dependencyTree.subtrees = new ArrayList<ProgramInfoTree>();
                // addDependency overwrites this depending on whether the dependency was already
                // imported.
                dependencyTree.isNew = true;

                programInfoTreeReference.referenced = dependencyTree;
            }
        }
        return success;
    }

    /**
     * Same path rule as addDependency with /info.json added, e.g.
     * <cache>/Java/no/example/Lib/1.0/0/false/info.json for an unprefixed Lib "1.0" without tests.
     */
    public static String getInfoFileNameFromDependency(File repoCacheDirectory, Language language, Dependency dependency, boolean includeTests) {
        String versionString = ProgramInfoStringMapper.fromVersion(dependency.version);
        String programRepoPath = repoCacheDirectory.getPath() + "/" + language.getName();
        for (String part : dependency.namespace.path) {
            programRepoPath = programRepoPath + "/" + part;
        }
        programRepoPath = programRepoPath + "/" + dependency.programName + "/" + versionString;
        String prefixSuffix = "/" + dependency.prefix;
        if (dependency.prefix.isEmpty()) {
            prefixSuffix = "/0";
        }
        return programRepoPath + prefixSuffix + "/" + includeTests + "/info.json";
    }

    /**
     * Downloads the package zip into memory, then unpacks it into programRepoPath. An existing
     * snapshot directory is deleted first, because mkdirs returns false for a directory that
     * already exists.
     */
    private static boolean fetchAndUnzip(String namespaceString, Language language, String programName, String versionString, File programRepoPath, @Out List<String> messages, String combinedLoginToken, String prefix, boolean includeTests, Boolean isSnapshot) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // E.g. onlineRepoUrl + "no.example/Lib/1.0?package=zip&prefix=&includetests=true" for an
        // unprefixed package.
        String zipFileName = onlineRepoUrl + namespaceString + "/" + programName + "/" + versionString + "?package=zip&prefix=" + prefix + "&includetests=" + includeTests;

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", combinedLoginToken);
        // The Accept header carries the language parameters, e.g. for C 99
        // "application/zip;subtype=text/x-c;subtypeversion=99".
        headers.put("Accept", "application/zip;" + getSubTypeMimeString(language));

        Boolean success = FileDownloader.download(zipFileName, byteArrayOutputStream, messages, headers);
        if (success) {
            byte[] zipBytes = byteArrayOutputStream.toByteArray();
            success = true;
            // Only snapshots can get here with an existing directory, since addDependency fetches
            // other versions only when the path is missing.
            if (isSnapshot && programRepoPath.exists()) {
                success = ImportDependencies.deleteDir(programRepoPath.getAbsolutePath());
            }
            if (success) {
                success = programRepoPath.mkdirs();
                if (success) {
                    success = UnzipUtility.unzip(zipBytes, programRepoPath, messages);
                } else {
                    messages.add("Creating directories failed: " + programRepoPath.getPath());
                }
            } else {
                messages.add("Deleting snapshot directory failed: " + programRepoPath.getPath());
            }
        }
        return success;
    }

    /**
     * Variant driven by an order item: the URL comes from the item's own program info and prefix,
     * and its subdependencyItems travel as JSON in the x-progsbase-depprefixes header. No existing
     * directory is deleted first, so mkdirs returns false when programRepoPath already exists.
     */
    public static boolean fetchAndUnzip(DependencyItem dependencyItem, Language language, File programRepoPath, @Out List<String> messages, String combinedLoginToken, boolean includeTests) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String zipFileName = onlineRepoUrl + StringUtils.join(dependencyItem.programInfo.organizationNamespace.path, ".") + "/" + dependencyItem.programInfo.name + "/" + ProgramInfoStringMapper.fromVersion(dependencyItem.programInfo.version) + "?package=zip&prefix=" + dependencyItem.prefix + "&includetests=" + includeTests;

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", combinedLoginToken);
        headers.put("Accept", "application/zip;" + getSubTypeMimeString(language));
        String json = null;
        Boolean success;
        try {
            // If serialising fails, no download is tried and the JSON error text goes to messages.
            json = JSONReflectiveWriter.writeJSON(dependencyItem.subdependencyItems);
            success = true;
        } catch(JSONException e) {
            success = false;
            messages.add("Writing JSON failed: " + e.getMessage());
        }

        if (success) {
            headers.put("x-progsbase-depprefixes", json);
            success = FileDownloader.download(zipFileName, byteArrayOutputStream, messages, headers);

            if (success) {
                byte[] zipBytes = byteArrayOutputStream.toByteArray();
                success = programRepoPath.mkdirs();
                if (success) {
                    success = UnzipUtility.unzip(zipBytes, programRepoPath, messages);
                } else {
                    messages.add("Creating directories failed: " + programRepoPath.getPath());
                }
            }
        }
        return success;
    }

    /**
     * Builds the parameter part of the Accept header. Languages with their own MIME type send only
     * subtype, plus subtypeversion where the version matters. text/plain languages add subsubtype
     * and, except R, subsubtypeversion. JavaTForm and Generic match no branch and give an empty
     * string, so the header is just "application/zip;".
     */
    private static String getSubTypeMimeString(Language language) {
        String subtypeMime = "";
        if (language == Language.Java) {
            subtypeMime = "subtype=" + MIMETypes.javaMime;
        } else if (language == Language.Cpp) {
            subtypeMime = "subtype=" + MIMETypes.cppMime + ";subsubtype=" + MIMETypes.cppSubtype;
        } else if (language == Language.C89 || language == Language.C99) {
            subtypeMime ="subtype=" + MIMETypes.cMime + ";subtypeversion=" + language.getVersion();
        } else if (language == Language.CSharp) {
            subtypeMime = "subtype=" + MIMETypes.csMime + ";subsubtype=" + MIMETypes.csSubtype;
        } else if (language == Language.JS5 || language == Language.JS7) {
            subtypeMime = "subtype=" + MIMETypes.javascriptMime + ";subtypeversion=" + language.getVersion();
        } else if (language == Language.TS3) {
            // E.g. TS3 gives "subtype=text/plain;subsubtype=typescript;subsubtypeversion=3.4".
            subtypeMime = "subtype=" + MIMETypes.typescriptMime + ";subsubtype=" + MIMETypes.typescriptSubtype + ";subsubtypeversion=" + language.getVersion();
        } else if (language == Language.PHP5) {
            subtypeMime = "subtype=" + MIMETypes.phpMime + ";subtypeversion=" + language.getVersion();
        } else if(language == Language.R) {
            subtypeMime = "subtype=" + MIMETypes.rMime + ";subsubtype=" + MIMETypes.rSubtype;
        } else if(language == Language.Python) {
            subtypeMime = "subtype=" + MIMETypes.pythonMime + ";subtypeversion=" + language.getVersion();
        } else if(language == Language.VBDotNet) {
            subtypeMime = "subtype=" + MIMETypes.vbnMime + ";subsubtype=" + MIMETypes.vbnSubtype + ";" + "subsubtypeversion=" + language.getVersion();
        } else if(language == Language.VBA) {
            subtypeMime = "subtype=" + MIMETypes.vbaMime + ";subsubtype=" + MIMETypes.vbaSubtype + ";" + "subsubtypeversion=" + language.getVersion();
        } else if(language == Language.Swift) {
            subtypeMime = "subtype=" + MIMETypes.swiftMime + ";subsubtype=" + MIMETypes.swiftSubtype + ";" + "subsubtypeversion=" + language.getVersion();
        } else if(language == Language.LibreOfficeBasic) {
            subtypeMime = "subtype=" + MIMETypes.libreBasicMime + ";subsubtype=" + MIMETypes.libreBasicSubtype + ";" + "subsubtypeversion=" + language.getVersion();
        } else if(language == Language.Ruby) {
            subtypeMime = "subtype=" + MIMETypes.rubyMime + ";subsubtype=" + MIMETypes.rubySubtype + ";" + "subsubtypeversion=" + language.getVersion();
        }
        return subtypeMime;
    }
}
