/*
 * Mutable holder through which nameToLanguage returns the matched Language.
 */
package no.prisatec.idea10.converter;

public class LanguageReference {
    public Language language;
}
