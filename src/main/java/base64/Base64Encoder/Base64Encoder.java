package base64.Base64Encoder;

import java.util.Base64;

import references.references.StringReference;

public class Base64Encoder {
    /**
     * Encodes byte values, one per double, as base64 text. A value that is not a whole number
     * from 0 to 255 gives false and a message.
     */
    public static boolean Base64Encode(double[] data, StringReference encoded, StringReference errorMessage) {
        boolean success = true;
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length && success; i++) {
            if (data[i] >= 0 && data[i] <= 255 && data[i] == Math.floor(data[i])) {
                bytes[i] = (byte) data[i];
            } else {
                success = false;
                errorMessage.string = ("Value at index " + i + " is not a byte: " + data[i]).toCharArray();
            }
        }
        if (success) {
            encoded.string = Base64.getEncoder().encodeToString(bytes).toCharArray();
        }
        return success;
    }
}
