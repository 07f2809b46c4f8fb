/*
 * Static helpers that hex-encode bytes, encode strings as UTF-8, read a file into a string and
 * look up the local MAC or IP address. None of them keeps any state. The two network lookups
 * swallow every exception and return an empty string when nothing is found.
 */
package evvero.mobile.modules.locationdetail.bus.service;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class InmobiUtils {

    /**
     * Two uppercase hex digits per byte, no separators: the bytes 0x0A and 0xFF give "0AFF", and
     * an empty array gives "".
     */
    public static String bytesToHex(byte[] b) {

        StringBuilder buf = new StringBuilder();

        for (int j = 0; j < b.length; j++) {

            // Masking keeps negative bytes from sign-extending, so -1 becomes 255 and prints as
            // "FF", not "FFFFFFFF".
            int k = b[j] & 0xFF;

            // Values below 16 yield one hex digit, so a zero is prefixed: 10 becomes "0A".
            if (k < 0x10) {
                buf.append("0");
            }

            buf.append(Integer.toHexString(k).toUpperCase());
        }

        return buf.toString();
    }

    public static byte[] getUTF8Bytes(String data) {

        // Any encoding failure is caught and reported as null rather than thrown.
        try {
            return data.getBytes("UTF-8");

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the contents of the file at <code>filePath</code> as a string,
     * decoded as UTF-8 when it starts with a UTF-8 byte order mark.
     */
    public static String loadFileAsString(String filePath) throws IOException {

        String result;

        FileInputStream fileStream = null;
        BufferedInputStream stream = null;

        try {
            fileStream = new FileInputStream(filePath);
            stream = new BufferedInputStream(fileStream, 1024);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1024);

            byte[] buf = new byte[1024];
            int len;
            int off = 0;

            boolean doesIncludeEF_BB_BF = false;

            while ((len = stream.read(buf)) != -1) {

                // The signed values -17, -69, -65 are the bytes EF BB BF of a UTF-8 byte order
                // mark; the test is made only on the first chunk (off == 0), and the three bytes
                // are dropped from the output.
                if (off == 0 && (buf[0] == -17) && (buf[1] == -69) && (buf[2] == -65)) {
                    byteStream.write(buf, 3, len - 3);

                    doesIncludeEF_BB_BF = true;
                } else {
                    byteStream.write(buf, 0, len);
                }

                off += len;
            }

            if (doesIncludeEF_BB_BF) {
                result = new String(byteStream.toByteArray(), "UTF-8");

            } else {
                // Without a byte order mark the bytes are decoded with the platform default
                // charset.
                result = new String(byteStream.toByteArray());
            }

        } finally {
            try {
                // Closing the buffered stream also closes the wrapped file stream; any error while
                // closing is ignored.
                stream.close();
            } catch (Exception e) {
                // Do nothing
            }
        }

        return result;
    }

    /**
     * With a null name the first enumerated interface is used; otherwise names are matched
     * ignoring case, and "" is returned when no interface matches.
     */
    public static String getMACAddress(String interfaceName) {
        String macAddress = "";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) {
                        continue;
                    }
                }

                byte[] mac = intf.getHardwareAddress();

                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();

                for (byte element : mac) {
                    // Each byte becomes two uppercase hex digits followed by a colon, so 0x00,
                    // 0x1A yields "00:1A:" before the trailing colon is trimmed.
                    buf.append(String.format("%02X:", element));
                }

                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                return buf.toString();
            }
        } catch (Exception ex) {

        } // for now eat exceptions

        return macAddress;
    }

    /**
     * Returns the first non-loopback address of the requested family across all interfaces, or ""
     * if there is none.
     */
    public static String getIPAddress(boolean useIPv4) {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {

                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {

                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6
                                // zone suffix

                                if (delim < 0) {
                                    return sAddr.toUpperCase();

                                } else {
                                    // For example "fe80::1%wlan0" is returned as "FE80::1".
                                    return sAddr.substring(0, delim).toUpperCase();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        } // for now eat exceptions

        return "";
    }
}
