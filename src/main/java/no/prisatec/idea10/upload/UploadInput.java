package no.prisatec.idea10.upload;

import no.prisatec.idea10.converter.Language;

/**
 * Holds the input data that will be sent to the server during upload.
 */
public class UploadInput
{
    public Language language;
    /**
     * Base64 text of the zipped program directory, sent inside the JSON request body.
     */
    public String programZipFileBase64String;
}
