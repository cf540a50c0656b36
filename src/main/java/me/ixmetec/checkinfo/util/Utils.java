package me.ixmetec.checkinfo.util;

import java.net.NetworkInterface;

/**
 * Network helpers.
 */
public class Utils {

    /**
     * The hardware address of the named interface as "aa:bb:cc:dd:ee:ff", or "" when the interface
     * is absent or has none.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
