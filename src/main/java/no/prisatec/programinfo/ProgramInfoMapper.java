/*
 * Turns a parsed JSON object into a ProgramInfo. Name, version and the two namespaces are read as
 * strings, and "imports" and "development imports" become dependency lists. "reprefix",
 * "isPrivate" and "ownerCustomerId" fall back to defaults when absent. Versions split on dots into
 * three digit runs with an optional "-SNAPSHOT" suffix, and namespaces split on dots into path
 * parts. Malformed versions or dependencies throw RuntimeException, which the public entry point
 * catches and turns into a message and a false result.
 */
package no.prisatec.programinfo;

import JSON.StringElementMaps.StringElementMaps;
import JSON.structures.Element;

import arrays.arrays.arrays_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.prisatec.idea10.output.Out;
import no.prisatec.idea10.output.Reference;
import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.Namespace;
import no.prisatec.programinfo.dto.ProgramInfo;
import no.prisatec.programinfo.dto.Version;

import org.apache.commons.lang.math.NumberUtils;

public class ProgramInfoMapper {

	public static boolean mapProgramInfo(	Element 										root,
																				@Out		List<String> 			messages, 
																				@Out		Reference<ProgramInfo> 	programInfoReference){

		boolean success = false;

		// If any step throws, the assignment never happens, so the reference keeps whatever it
		// held before.
		try{
			programInfoReference.referenced = mapProgramInfo(root);
			success = true;
		}
		catch(RuntimeException re){
			messages.add(re.getMessage());
			success = false;
		}

		return success;

	}

	private static ProgramInfo mapProgramInfo(Element root){

		ProgramInfo programInfo = new ProgramInfo();

		// Name, version and both namespaces are read without a presence check, unlike the optional
		// keys further down.
		programInfo.name = new String(StringElementMaps.GetObjectValue(root.object, 
																																	 "name".toCharArray()).string);

		String versionString = new String(StringElementMaps.GetObjectValue(root.object, 
																																			 "version".toCharArray()).string);

		programInfo.version = mapVersion(versionString);

		String organizationNamespaceString = new String(StringElementMaps.GetObjectValue(root.object, 
																																							 	 "organization namespace".toCharArray()).string);

		programInfo.organizationNamespace = mapNamespace(organizationNamespaceString);

		String scientificNamespaceString = new String(StringElementMaps.GetObjectValue(root.object, 
																																									 "scientific namespace".toCharArray()).string);

		programInfo.scientificNamespace = mapNamespace(scientificNamespaceString);

		// The element array is wrapped as a list; mapDependencies stops at the first malformed
		// entry by throwing.
		List<Element> dependencies = 
			Arrays.asList(
				StringElementMaps.GetObjectValue(root.object,
																				 "imports".toCharArray()).array);

		programInfo.runtimeDependencies = mapDependencies(dependencies);

		List<Element> devDependencies = 
			Arrays.asList(
				StringElementMaps.GetObjectValue(	root.object,
																					"development imports".toCharArray()).array);

		programInfo.developmentDependencies = mapDependencies(devDependencies);

		Element stringElementMapValue = 
			StringElementMaps.GetObjectValue(	root.object,
                                        "reprefix".toCharArray());

		// An absent "reprefix" is detected by a null type on the returned element; the field then
		// becomes an empty list rather than null.
		if (stringElementMapValue.type != null){
			List<Element> reprefix = 
				Arrays.asList(
					stringElementMapValue.array);

			programInfo.reprefix = mapDependencies(reprefix);
		}
		else{
			programInfo.reprefix = new ArrayList<Dependency>();
		}


        // Unlike the other optional keys, presence here is tested by a null element rather than a
        // null type.
        if (StringElementMaps.GetObjectValue(	root.object, "isPrivate".toCharArray()) != null){
            programInfo.isPrivate = 
                StringElementMaps.GetObjectValue(	root.object,
                                                            "isPrivate".toCharArray()).booleanValue;

		}
		else{
			programInfo.isPrivate = false;
		}
	

        // An absent owner becomes an empty string, so checkOwner compares it with the account name
        // instead of taking its null branch.
        if (StringElementMaps.GetObjectValue(	root.object, "ownerCustomerId".toCharArray()).type != null){
            programInfo.ownerCustomerId = 
                new String(StringElementMaps.GetObjectValue(	root.object,
                                                            "ownerCustomerId".toCharArray()).string);
		}
		else{
			programInfo.ownerCustomerId = "";
		}

		return programInfo;

	}

	/**
	 * Example: "1.2.3-SNAPSHOT" splits into "1", "2" and "3-SNAPSHOT"; the patch is cut at the
	 * hyphen into "3" and "SNAPSHOT", giving 1, 2, 3 with snapshot true. Plain "1.2.3" gives
	 * snapshot false.
	 */
	public static Version mapVersion(String versionString){

		Version version = new Version();

		// String.split drops trailing empty parts, so "1.2." yields two parts and fails the size
		// check, while "1..3" yields three with an empty minor.
		List<String> versionList = Arrays.asList(versionString.split("\\."));

		if (versionList.size() == 3){

			String major = versionList.get(0);
			String minor	= versionList.get(1);

			String 	patch = versionList.get(2);
			String snapshot;

			if (patch.contains("-")){
				// Limit 2 keeps everything after the first hyphen, so "3-SNAPSHOT-x" leaves
				// "SNAPSHOT-x", which isSnapshotOrRelease rejects.
				String[] parts = patch.split("-", 2);
				patch = parts[0];
				snapshot = parts[1];
			}
			else{
				// "RELEASE" marks a plain version so the shared check passes; a literal
				// "3-RELEASE" is accepted as well and also gives snapshot false.
				snapshot = "RELEASE";
			}

			// isDigits rejects empty strings and signs, so an empty part or "-1" fails here. A
			// digit run too long for an int makes parseInt throw NumberFormatException, which is
			// also a RuntimeException and is caught by the entry point.
			if (!NumberUtils.isDigits(major) || 
					!NumberUtils.isDigits(minor) ||
					!NumberUtils.isDigits(patch) ||
					!isSnapshotOrRelease(snapshot)){
				throw new RuntimeException("Version must have three numbers optionally followed by -SNAPSHOT.");
			}

			version.major = Integer.parseInt(major);
			version.minor = Integer.parseInt(minor);
			version.patch = Integer.parseInt(patch);
			version.snapshot = snapshot.equals("SNAPSHOT");

		}
		else{
			throw new RuntimeException("Version must have three strings separated by a dot.");
		}

		return version;

	}

	private static boolean isSnapshotOrRelease(String snapshot){

		return snapshot.equals("SNAPSHOT") || snapshot.equals("RELEASE");

	}

	/**
	 * No validation happens here: "a..b" gives parts "a", "", "b", and empty or malformed parts
	 * are reported later by ProgramInfoVerification.
	 */
	private static Namespace mapNamespace(String namespaceString){

		Namespace namespace = new Namespace();

		namespace.path = Arrays.asList(namespaceString.split("\\."));

		return namespace;

	}

	private static List<Dependency> mapDependencies(List<Element> array){

		List<Dependency> dependencies = new ArrayList<Dependency>();

		for (Element element:array){
			dependencies.add(mapDependency(element));
		}

		return dependencies;

	}

	private static Dependency mapDependency(Element element){
		Dependency dependency = new Dependency();

		// Each dependency must be a JSON array of exactly four strings in the order prefix,
		// namespace, program name, version; anything else throws.
		if (arrays_2.StringsEqual(element.type, "array".toCharArray()) &&
				element.array.length == 4){
			dependency.prefix = new String(element.array[0].string);
			dependency.namespace = mapNamespace(new String(element.array[1].string));
			dependency.programName = new String(element.array[2].string);
			dependency.version = mapVersion(new String(element.array[3].string));
		}
		else{
			throw new RuntimeException("Dependency must be array of four strings.");
		}

		return dependency;

	}

}
