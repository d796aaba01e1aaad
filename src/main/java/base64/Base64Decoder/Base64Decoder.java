package base64.Base64Decoder;

import java.util.Base64;

import no.prisatec.progsbase.supportlibs.ArrayConversions;

import references.references.NumberArrayReference;
import references.references.StringReference;

public class Base64Decoder {
    /**
     * Decodes base64 text into byte values 0..255, one per double. Text that is not base64 gives
     * false and a message.
     */
    public static boolean Base64Decode(char[] data, NumberArrayReference decoded, StringReference errorMessage) {
        boolean success;
        try {
            byte[] bytes = Base64.getDecoder().decode(new String(data));
            decoded.numberArray = ArrayConversions.ByteArrayToDoubleArray(bytes);
            success = true;
        } catch (IllegalArgumentException e) {
            errorMessage.string = ("Decoding base64 failed: " + e.getMessage()).toCharArray();
            success = false;
        }
        return success;
    }
}
