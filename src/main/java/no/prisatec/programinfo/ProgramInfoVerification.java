/*
 * Checks a program's namespaces and owner, adding a readable message to messages for each problem
 * and returning whether all checks passed. Every namespace part must be an identifier that starts
 * with a letter. The first part must be in one of the NamespaceRoots sets. The organization
 * namespace must also sit under the given root namespace.
 */
package no.prisatec.programinfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.prisatec.programinfo.dto.Namespace;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.apache.commons.lang.StringUtils;

public class ProgramInfoVerification {

	public static boolean checkOrganizationNamespace(	Namespace 				namespace, 
																									String 						orgRootNamespace,
																									List<String> 			messages,
																									boolean 					checkDepth){

		boolean valid = true;

		// With checkDepth false the depth rule is skipped. With it true, a short namespace fails
		// at once without the part checks, so only one message is added.
		if (namespace.path.size() < 3 && checkDepth){
			messages.add("Organization namespace must be at least three levels.");
			valid = false;
		}
		else{
			for (String part:namespace.path) {
				// An empty part also fails the identifier pattern, so it produces two messages.
				if (part.isEmpty()){
					messages.add("Organization namespace contains empty part.");
					valid = false;
				}
				if (!isValidIdentifier(part)){
					messages.add("Part of organization namespace is an invalid identifier.");
					valid = false;
				}
			}
			// Root and prefix checks run only after every part passed, so they never add messages
			// on top of identifier errors.
			if 	(valid){
				String root = namespace.path.get(0);
				// A root from either the country set or the classic set is accepted.
				if (!NamespaceRoots.countries.contains(root) && !NamespaceRoots.classics.contains(root)){
					messages.add("Organization namespace must start with one of the valid roots: " 
												+ NamespaceRoots.countries + " or " + NamespaceRoots.classics);
					valid = false;
				}
				else{
					valid = true;
					// The required start must be whole parts of the dotted string, so "no.example"
					// accepts "no.example.apps" but not "no.examples".
					String submitted = StringUtils.join(namespace.path, ".");
					if (submitted.equals(orgRootNamespace) || submitted.startsWith(orgRootNamespace + ".")){
						valid = true;
					}
					else{
						messages.add("Organization namespace must start with: " + orgRootNamespace);
						valid = false;
					}
				}
			}
		}

		return valid;

	}

	private static boolean isValidIdentifier(String part) {

		// Compiled on each call. "app_2" matches, while "2app", "my-app" and the empty string do
		// not.
		Pattern pattern = Pattern.compile("^[A-Za-z][A-Za-z0-9_]*$");
		Matcher matcher = pattern.matcher(part);
		return matcher.matches();

	}

	public static boolean checkScientificNamespace(	Namespace namespace, 
																									List<String> messages){

		boolean valid = true;

		// Unlike the organization check, depth is always enforced here; a two-part namespace fails
		// without its parts being checked.
		if (namespace.path.size() >= 3){
			for (String part:namespace.path) {
				if (part.isEmpty()){
					messages.add("Scientific namespace contains empty part.");
					valid = false;
				}
				if (!isValidIdentifier(part)){
					messages.add("Part of scientific namespace is an invalid identifier.");
					valid = false;
				}
			}
			if 	(valid){
				String root = namespace.path.get(0);
				// Only the scientific root set is accepted here, not the country or classic sets.
				if (NamespaceRoots.scientific.contains(root)){
					valid = true;
				}
				else{
					messages.add("Scientific namespace must start with one of the valid roots.");
					valid = false;
				}
			}
		}
		else{
			messages.add("Scientific namespace must be at least three levels.");
			valid = false;
		}

		return valid;

	}

	public static boolean checkOwner(ProgramInfo programInfo, String accountUsername, List<String> messages) {

        boolean valid;

        // Null counts as unset. Otherwise the match is exact and case-sensitive, so "Acme" and
        // "acme" differ.
        if(programInfo.ownerCustomerId != null) {
            if(programInfo.ownerCustomerId.equals(accountUsername)) {
                valid = true;
            }
            else {
                valid = false;
                messages.add("The account and the declared owner are different. Please check the entry \"ownerCustomerId\" in info.json and check that it is the same as the customer name of your account.");
            }
        }
        else {
            valid = false; 
            messages.add("Owner (customerId) is not set.");
        }
        
        return valid;
    }

}
