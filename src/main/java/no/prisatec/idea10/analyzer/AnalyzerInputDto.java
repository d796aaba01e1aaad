/*
 * Carries a program's zip content as a string and the chosen language.
 */
package no.prisatec.idea10.analyzer;

import no.prisatec.idea10.converter.Language;

public class AnalyzerInputDto {
    // What to analyze
    public String programZipBytes;
    // Selections
    public Language language;
}
