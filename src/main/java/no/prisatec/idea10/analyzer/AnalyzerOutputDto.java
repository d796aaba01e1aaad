/*
 * Holds a list of message strings as its only field.
 */
package no.prisatec.idea10.analyzer;

import java.util.List;

public class AnalyzerOutputDto {
    public List<String> messages;
}
