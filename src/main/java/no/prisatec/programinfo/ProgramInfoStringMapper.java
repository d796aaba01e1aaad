/*
 * Formats a Version as dotted text, e.g. 1, 2, 3 with snapshot set gives "1.2.3-SNAPSHOT"; other
 * versions get no suffix.
 */
package no.prisatec.programinfo;

import no.prisatec.programinfo.dto.Version;

public class ProgramInfoStringMapper {

	public static String fromVersion(Version version){

		String snapshot="";

		if (version.snapshot) snapshot = "-SNAPSHOT";

		return 	version.major + "." +  
						version.minor		+ "." +  
						version.patch 	+ snapshot;

	}

}
