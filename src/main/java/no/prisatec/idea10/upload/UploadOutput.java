package no.prisatec.idea10.upload;

import java.util.List;

/**
 * Holds information from server during upload.
 */
public class UploadOutput
{
    /**
     * Filled from the server's JSON reply; messages may be absent and stay null.
     */
    public boolean success;
    public List<String> messages;
}
