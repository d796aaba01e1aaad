/*
 * Returns the SHA-256 digest of a string's UTF-8 bytes as 64 uppercase hex characters.
 */
package no.prisatec.idea10.authentication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256
{
    public static String sha256(String str)
    {
        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e)
        { /* Do nothing */ }
        byte[] encodedhash = digest.digest(
                str.getBytes(StandardCharsets.UTF_8));
        return byteArrayToHexString(encodedhash);
    }

    /**
     * Each byte is shifted to 0-255 and printed as two uppercase digits, e.g. -1 gives FF and 10
     * gives 0A; without the shift a negative value would format as eight digits.
     */
    private static String byteArrayToHexString(byte[] encodedhash)
    {
        StringBuilder stringHash = new StringBuilder();
        for (byte b: encodedhash)
        {
            int x = b;
            if (x < 0) {
                x = 256 + b;
            }
            String s = String.format("%02X", x);
            stringHash.append(s);
        }
        return stringHash.toString();
    }
}
