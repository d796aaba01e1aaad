/*
 * Builds a text identifier for this machine from the COMPUTERNAME or HOSTNAME environment variable
 * when either is set. Otherwise it uses a decimal hash of the network interfaces' hardware
 * addresses, and "X" when that lookup throws.
 */
package no.prisatec.idea10.authentication;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;

public class ComputerID {
    public static String getComputerIdentifier() {
        String identifier = getComputerName();
        if (identifier == null) {
            identifier = getMacs();
        }
        if (identifier == null) {
            identifier = "X";
        }
        return identifier;
    }

    private static String getComputerName() {
        Map<String, String> env = System.getenv();
        if (env.containsKey("COMPUTERNAME")) {
            return env.get("COMPUTERNAME");
        }
        if (env.containsKey("HOSTNAME")) {
            return env.get("HOSTNAME");
        }
        return null;
    }

    /**
     * Each address becomes unpadded lowercase hex bytes, each followed by a colon, e.g. 0x0A,0xFF
     * gives a:ff:; the set's hash code does not depend on interface order and is 0 when no
     * interface has an address.
     */
    private static String getMacs() {
        HashSet<String> hash = new HashSet<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface networkInterface: Collections.list(networkInterfaces)) {
                StringBuilder mac = new StringBuilder();
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress != null) {
                    for (byte x: hardwareAddress) {
                        int z = toUnsignedInt(x);
                        mac.append(Integer.toHexString(z)).append(':');
                    }
                    hash.add(mac.toString());
                }
            }
        }
        catch (SocketException e) {
            return null;
        }
        return Integer.toString(hash.hashCode());
    }

    /**
     * Maps a signed byte to 0-255, e.g. -1 becomes 255.
     */
    private static int toUnsignedInt(byte x) {
        int z = x;
        if (z < 0) {
            z = 256 + z;
        }
        return z;
    }
}
