package no.prisatec.programinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The valid first parts of organization and scientific namespaces.
 */
public class NamespaceRoots {

	// ISO 3166-1 two-letter country codes in lower case.
	public static final List<String> countries = new ArrayList<String>();

	// The original generic top-level domains.
	public static final List<String> classics = Arrays.asList("com", "edu", "gov", "int", "mil", "net", "org");

	// The top-level fields of the OECD Fields of Science and Technology.
	public static final List<String> scientific = Arrays.asList("naturalsciences", "engineeringandtechnology",
			"medicalandhealthsciences", "agriculturalsciences", "socialsciences", "humanities");

	static {
		for (String country : Locale.getISOCountries()) {
			countries.add(country.toLowerCase(Locale.ROOT));
		}
	}

}
