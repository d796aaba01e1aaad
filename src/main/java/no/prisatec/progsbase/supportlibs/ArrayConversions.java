/*
 * Converts between bytes and doubles that hold byte values.
 */
package no.prisatec.progsbase.supportlibs;

public class ArrayConversions {
    /**
     * One double per byte, as its unsigned value 0..255.
     */
    public static double[] ByteArrayToDoubleArray(byte[] bytes) {
        double[] doubles = new double[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // & 0xFF reads the byte unsigned, so -1 becomes 255.
            doubles[i] = bytes[i] & 0xFF;
        }
        return doubles;
    }

    public static byte[] DoubleArrayToByteArray(double[] doubles) {
        byte[] bytes = new byte[doubles.length];
        for (int i = 0; i < doubles.length; i++) {
            // The cast goes through int: 200.0 becomes byte -56, which the method above maps back
            // to 200.
            bytes[i] = (byte) doubles[i];
        }
        return bytes;
    }
}
