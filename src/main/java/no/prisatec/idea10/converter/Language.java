/*
 * Lists the supported languages, each with a display name, a version string and a flag for whether
 * it is listed publicly. generateNameListForDocs joins the publicly listed names into a quoted,
 * comma-separated list. nameToLanguage finds a constant by its display name and hands it back
 * through a LanguageReference holder.
 */
package no.prisatec.idea10.converter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public enum Language {
    Java("Java", "0", true),
    JavaTForm("Java (T-form)", "0", false),
    C89("C 89", "89", true),
    C99("C 99", "99", true),
    Cpp("C++", "0", true),
    JS5("JavaScript 5", "5", true),
    JS7("JavaScript 7", "7", true),
    TS3("TypeScript 3.4", "3.4", true),
    PHP5("PHP 5", "5", true),
    R("R", "0", false),
    Generic("Generic", "0", false),
    Python("Python", "2", true),
    CSharp("C#", "0", true),
    VBDotNet("Visual Basic 9", "9", true),
    VBA("Visual Basic for Applications", "7", true),
    Swift("Swift", "4.2", true),
    LibreOfficeBasic("Libre Office Basic", "5.4", true),
    Ruby("Ruby", "2", true);

    /**
     * Display name, matched exactly by nameToLanguage and also used by Dependencies as a directory
     * level in repo cache paths.
     */
    private String name;
    private String version;
    private boolean showPublicly;

    private Language(String name, String version, boolean showPublicly) {
        this.name = name;
        this.version = version;
        this.showPublicly = showPublicly;
    }

    public static String generateNameListForDocs() {
        List<String> names = new ArrayList<String>();
        Language[] languages = Language.values();
        for (int i = 0; i < languages.length; i++) {
            // Constants flagged false (JavaTForm, R, Generic) are left out, so with the flags as
            // shown the list starts "\"Java\", \"C 89\", \"C 99\"".
            if (languages[i].showPublicly)
                names.add("\"" + languages[i].name + "\"");
        }
        return StringUtils.join(names, ", ");
    }

    public String getName() {
        return this.name;
    }

    /**
     * Compares every constant by exact, case-sensitive equality, and the display names are all
     * distinct, so at most one matches; on no match the holder is left as it was and false is
     * returned.
     */
    public static boolean nameToLanguage(String name, LanguageReference language) {
        Boolean found = false;
        for (Language l : Language.values()) {
            if (l.getName().equals(name)) {
                language.language = l;
                found = true;
            }
        }

        return found;
    }

    public String getVersion() {
        return this.version;
    }
}
