/*
 * Carries a list of messages and a zip file as a string.
 */
package no.prisatec.idea10.converter;

import java.util.List;

public class ConverterOutputDto {
    public List<String> messages;
    public String zipFileBytesBase64;
}
