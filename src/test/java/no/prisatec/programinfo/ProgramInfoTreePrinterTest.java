/*
 * Builds a small ProgramInfoTree by hand and checks the exact text that printTree writes. The
 * output has one line per node, depth first, indented two spaces per level, with the name, the
 * version and the dependency prefix in parentheses.
 */
package no.prisatec.programinfo;

import static no.prisatec.idea10.TestSupport.capture;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.junit.jupiter.api.Test;

class ProgramInfoTreePrinterTest {
    /**
     * A null prefix leaves dependency unset, as for the root, whose line then ends in a bare space
     * instead of a parenthesized prefix. An empty prefix still prints "()".
     */
    private static ProgramInfoTree tree(String name, String version, String prefix, ProgramInfoTree... subtrees) {
        ProgramInfoTree tree = new ProgramInfoTree();
        tree.node = new ProgramInfo();
        tree.node.name = name;
        tree.node.version = ProgramInfoMapper.mapVersion(version);
        if (prefix != null) {
            tree.dependency = new Dependency();
            tree.dependency.prefix = prefix;
        }
        tree.subtrees = new ArrayList<>(List.of(subtrees));
        return tree;
    }

    @Test
    void printsEachNodeIndentedByDepthWithItsPrefix() throws Exception {
        ProgramInfoTree root = tree("app", "1.0.0", null,
                tree("lib", "0.2.1-SNAPSHOT", "a_", tree("base", "3.0.0", "")), tree("other", "1.1.1", "b_"));
        String printed = capture(() -> ProgramInfoTreePrinter.printTree(root));
        // The final empty string makes every line end with the platform line separator, the last
        // one included. other goes back to depth one after base.
        assertEquals(String.join(System.lineSeparator(), "app 1.0.0 ", "  lib 0.2.1-SNAPSHOT (a_)", "    base 3.0.0 ()", "  other 1.1.1 (b_)", ""), printed);
    }
}
