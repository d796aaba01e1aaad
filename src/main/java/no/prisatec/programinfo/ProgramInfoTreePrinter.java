/*
 * Prints a program tree to standard output depth first, one line per node, indented two spaces per
 * level. Each line shows the node's name and version and, when a dependency is attached, its
 * prefix in parentheses.
 */
package no.prisatec.programinfo;

import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

public class ProgramInfoTreePrinter {

	public static void printTree(ProgramInfoTree programInfoTree){

		// The root is printed at depth zero with no parent and no indent.
		printTree(0, programInfoTree, null);

	}

	public static void printTree(	int 										tabs, 
																ProgramInfoTree 				programInfoTree, 
																ProgramInfo 						parent){

		for (int i=0; i<tabs; i++) System.out.print("  ");

		printNode(programInfoTree.node, programInfoTree.dependency);

		// subtrees must be non-null on every node, including leaves, which need an empty list.
		for (int i=0; i<programInfoTree.subtrees.size(); i++){
			ProgramInfoTree subProgramInfoTree = programInfoTree.subtrees.get(i);
			printTree(tabs + 1, subProgramInfoTree, programInfoTree.node);
		}

	}
	
	private static void printNode(ProgramInfo node, Dependency dependency){

		String prefix = "";
		
		if (dependency != null) prefix = "(" + dependency.prefix + ")";
		
		System.out.println(node.name + " " + ProgramInfoStringMapper.fromVersion(node.version) + " " + prefix);

	}

}
