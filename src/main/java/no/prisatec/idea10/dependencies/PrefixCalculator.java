/*
 * Renames dependency prefixes across a dependency tree and flattens the tree into an import order.
 * calculatePrefixes first walks the tree depth-first, recording for each program id (namespace,
 * name and version) the first prefix any node declares for it. It then rewrites each non-root
 * tree's dependency prefix into "original -> final". computeImportOrder must run afterwards: it
 * walks the tree breadth-first and splits those combined prefixes into the from and to parts
 * stored on DependencyItem and SubdependencyItem.
 */
package no.prisatec.idea10.dependencies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.prisatec.idea10.dependencies.importorder.DependencyItem;
import no.prisatec.idea10.dependencies.importorder.ImportDependenciesOrder;
import no.prisatec.idea10.dependencies.importorder.SubdependencyItem;
import no.prisatec.programinfo.DependencyComparator;
import no.prisatec.programinfo.ProgramInfoStringMapper;
import no.prisatec.programinfo.ProgramInfoTree;
import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Calculates prefixes
 */
public class PrefixCalculator {
    /**
     * Calculate the prefixes based on the dependency tree.
     * @param programInfoTree The dependency tree
     */
    public static void calculatePrefixes(ProgramInfoTree programInfoTree) {

        // Maps each program id to the prefix that wins for that program.
        Map<String, String> finalPrefixes = new HashMap<>();

        cascadePrefixes(finalPrefixes, programInfoTree);

        updatePrefixes(0, finalPrefixes, programInfoTree);
    }

    private static void updatePrefixes(int level, Map<String, String> finalPrefixes, ProgramInfoTree programInfoTree) {
        // Level 0 is the root, which has no dependency to rewrite; e.g. a dependency declared with
        // prefix a_ whose program first got b_ ends up as "a_ -> b_".
        if (level > 0) {
            String programId = idFrom(programInfoTree.dependency);
            programInfoTree.dependency.prefix = programInfoTree.dependency.prefix + " -> " + finalPrefixes.get(programId);
        }

        for (ProgramInfoTree subProgramInfoTree : programInfoTree.subtrees) {
            updatePrefixes(level + 1, finalPrefixes, subProgramInfoTree);
        }
    }

    private static void cascadePrefixes(Map<String, String> finalPrefixes, ProgramInfoTree programInfoTree) {
        addToFinalPrefixes(programInfoTree, finalPrefixes);
        for (ProgramInfoTree subProgramInfoTree : programInfoTree.subtrees) {
            cascadePrefixes(finalPrefixes, subProgramInfoTree);
        }
    }

    private static void addToFinalPrefixes(ProgramInfoTree programInfoTree, Map<String, String> finalPrefixes) {
        // Runtime, then development, then reprefix entries are scanned, and containsKey keeps the
        // first prefix seen, so a node earlier in the depth-first walk overrides those below it.
        for (Dependency dependency : programInfoTree.node.runtimeDependencies) {
            String programId = idFrom(dependency);
            if (!finalPrefixes.containsKey(programId)) {
                finalPrefixes.put(programId, dependency.prefix);
            }
        }
        for (Dependency dependency : programInfoTree.node.developmentDependencies) {
            String programId = idFrom(dependency);
            if (!finalPrefixes.containsKey(programId)) {
                finalPrefixes.put(programId, dependency.prefix);
            }
        }
        for (Dependency dependency : programInfoTree.node.reprefix) {
            String programId = idFrom(dependency);
            if (!finalPrefixes.containsKey(programId)) {
                finalPrefixes.put(programId, dependency.prefix);
            }
        }
    }

    private static String idFrom(Dependency dependency) {
        // Both idFrom overloads build the same namespace-name-version text, so a Dependency and
        // the ProgramInfo it resolves to get the same key.
        return StringUtils.join(dependency.namespace.path, ".") + " " + dependency.programName + " " + ProgramInfoStringMapper.fromVersion(dependency.version);
    }

    private static String idFrom(ProgramInfo programInfo) {
        return StringUtils.join(programInfo.organizationNamespace.path, ".") + " " + programInfo.name + " " + ProgramInfoStringMapper.fromVersion(programInfo.version);
    }

    /**
     * Compute the import order for the tree
     * @param programInfoTree The dependency tree
     * @return The calculated programInfoTree ordering
     */
    public static ImportDependenciesOrder computeImportOrder(ProgramInfoTree programInfoTree) {

        ImportDependenciesOrder importDependenciesOrder = new ImportDependenciesOrder();
        importDependenciesOrder.dependencyItems = new ArrayList<>();

        // next is a queue that grows while it is read, giving breadth-first order, so a program
        // reachable at several depths is imported at its shallowest position and later copies are
        // skipped by id.
        List<ProgramInfoTree> next = new ArrayList<>();
        List<String> alreadyAdded = new ArrayList<>();
        next.add(programInfoTree);

        for (int i = 0; i < next.size(); i++) {

            ProgramInfoTree aProgramInfoTree = next.get(i);

            String id = idFrom(aProgramInfoTree.node);
            if (alreadyAdded.contains(id)) {
                continue;
            }

            // A tree not flagged isNew is left out, and its subtrees are not queued from it.
            if (!aProgramInfoTree.isNew) {
                continue;
            }

            // Only the root, at index 0, lists its development dependencies as subdependencies.
            DependencyItem dependencyItem = computeImportItem(aProgramInfoTree, i == 0);
            importDependenciesOrder.dependencyItems.add(dependencyItem);
            next.addAll(aProgramInfoTree.subtrees);

            alreadyAdded.add(id);
        }

        return importDependenciesOrder;
    }

    private static DependencyItem computeImportItem(ProgramInfoTree aProgramInfoTree, boolean includeTests) {

        DependencyItem dependencyItem = new DependencyItem();
        dependencyItem.programInfo = aProgramInfoTree.node;
        dependencyItem.subdependencyItems = new ArrayList<>();
        // The root has no dependency and gets an empty prefix; every other item gets the renamed
        // part after " -> ".
        if (aProgramInfoTree.dependency != null) {
            dependencyItem.prefix = toPrefix(aProgramInfoTree.dependency.prefix);
        } else {
            dependencyItem.prefix = "";
        }

        List<Dependency> dependencies = new ArrayList<>();
        dependencies.addAll(aProgramInfoTree.node.runtimeDependencies);
        if (includeTests) {
            dependencies.addAll(aProgramInfoTree.node.developmentDependencies);
        }

        for (Dependency dependency : dependencies) {
            SubdependencyItem subdependencyItem = new SubdependencyItem();
            subdependencyItem.dependency = dependency;

            // A dependency matched to a subtree gets its declared and renamed prefixes split
            // apart; an unmatched one keeps its own prefix on both sides, i.e. no rename.
            ProgramInfoTree dep = getCorrespondingSubTree(aProgramInfoTree.subtrees, dependency);
            if (dep != null) {
                subdependencyItem.fromPrefix = fromPrefix(dep.dependency.prefix);
                subdependencyItem.toPrefix = toPrefix(dep.dependency.prefix);
            } else {
                subdependencyItem.fromPrefix = dependency.prefix;
                subdependencyItem.toPrefix = dependency.prefix;
            }
            dependencyItem.subdependencyItems.add(subdependencyItem);
        }

        return dependencyItem;
    }

    private static ProgramInfoTree getCorrespondingSubTree(List<ProgramInfoTree> subtrees, Dependency dependency) {
        ProgramInfoTree programInfoTree = null;
        // The loop does not stop at a match, so with several equal subtrees the last one is
        // returned; null means none matched.
        for (ProgramInfoTree sub : subtrees) {
            if (DependencyComparator.equals(sub.node, dependency)) {
                programInfoTree = sub;
            }
        }
        return programInfoTree;
    }

    private static String fromPrefix(String combinedPrefix) {
        // Limit -1 keeps trailing empty parts: "a_ -> " splits into "a_" and "", so toPrefix
        // yields "" instead of failing; text without " -> " has no second element, and toPrefix
        // then throws.
        return combinedPrefix.split(" \\-\\> ", -1)[0];
    }

    private static String toPrefix(String combinedPrefix) {
        return combinedPrefix.split(" \\-\\> ", -1)[1];
    }
}
