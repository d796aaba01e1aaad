/*
 * Holds a chosen language and a program zip carried as a string.
 */
package no.prisatec.idea10.converter;

public class ConverterInputDto {
    public no.prisatec.idea10.converter.Language language;
    public String programZipBytes;
}
