/*
 * Compares dependency and program records field by field, calling equals on each field of the left
 * argument, so a null field on that side throws a NullPointerException. The methods differ only in
 * which fields they check. The full dependency match includes the prefix, and one variant drops
 * the prefix. Another keeps the prefix but ignores the version. Program-to-dependency and
 * program-to-program matches use name, organization namespace and version.
 */
package no.prisatec.programinfo;

import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

public class DependencyComparator {

	public static boolean equals(Dependency 	left, 
											 							 Dependency 	right){
		
		// Namespace paths are compared as lists, so they must match part by part and in the same
		// order; unlike equalsIgnorePrefix, the prefix must match too.
		if (left.programName.equals(right.programName) &&
				left.namespace.path.equals(right.namespace.path) &&
				left.version.major.equals(right.version.major) &&
				left.version.minor.equals(right.version.minor) &&
				left.version.patch.equals(right.version.patch) &&
				left.version.snapshot.equals(right.version.snapshot) &&
				left.prefix.equals(right.prefix))
		{
			return true;
		}
		else{
			return false;
		}
		
	}

	public static boolean equalsIgnorePrefix(Dependency 	left, 
											 							 								Dependency 	right){
		
		// These are the same checks as the full equals without the prefix, so one program version
		// imported under two different prefixes counts as equal.
		if (left.programName.equals(right.programName) &&
				left.namespace.path.equals(right.namespace.path) &&
				left.version.major.equals(right.version.major) &&
				left.version.minor.equals(right.version.minor) &&
				left.version.patch.equals(right.version.patch) &&
				left.version.snapshot.equals(right.version.snapshot))
		{
			return true;
		}
		else{
			return false;
		}
		
	}

	public static boolean sameDependency(Dependency 	left, Dependency 	right) {
		
		// Version is ignored here: entries for 1.0.0 and 1.2.0 with the same prefix, namespace and
		// name count as the same dependency.
		if (left.programName.equals(right.programName) &&
				left.namespace.path.equals(right.namespace.path) &&
				left.prefix.equals(right.prefix))
		{
			return true;
		}
		else{
			return false;
		}

	}

	public static boolean equals(ProgramInfo 	programInfo, Dependency 	value) {

		// The program's name and organization namespace take the place of the dependency's program
		// name and namespace; the dependency's prefix has no counterpart and is not checked.
		if (programInfo.name.equals(value.programName) &&
				programInfo.organizationNamespace.path.equals(value.namespace.path) &&
				programInfo.version.major.equals(value.version.major) &&
				programInfo.version.minor.equals(value.version.minor) &&
				programInfo.version.patch.equals(value.version.patch) &&
				programInfo.version.snapshot.equals(value.version.snapshot)){
			return true;
		}
		else{
			return false;
		}

	}

	public static boolean equals(ProgramInfo 	left, 
												 			 ProgramInfo 	right) {

		// Only name, organization namespace and version decide; the scientific namespace,
		// dependency lists and owner fields are not compared.
		if (left.name.equals(right.name) &&
				left.organizationNamespace.path.equals(right.organizationNamespace.path) &&
				left.version.major.equals(right.version.major) &&
				left.version.minor.equals(right.version.minor) &&
				left.version.patch.equals(right.version.patch) &&
				left.version.snapshot.equals(right.version.snapshot)){
			return true;
		}
		else{
			return false;
		}

	}

}
