package com.lge.cloudhub.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for connectivity state and IPv4 address lookup. Each method returns false, null
 * or an empty list instead of throwing.
 */
public class InetUtil {

    /**
     * Returns the recent available network information.
     * 
     * @param context
     * @return true - available network information.<br>
     *         false - not available network information.
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context leaves the manager null, so the method returns false rather than
        // throwing.
        ConnectivityManager manager = null;

        if (context != null) {
            manager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo networkInfo = null;

        if (manager != null) {
            networkInfo = manager.getActiveNetworkInfo();
        }

        // A network that is still connecting counts as connected here.
        return networkInfo != null ? networkInfo.isConnectedOrConnecting()
                : false;
    }

    /**
     * Returns the recent WiFi network information.
     * 
     * @param context
     * @return true - WiFi network information.<br>
     *         false - not WiFi network information.
     */
    public static boolean isWiFiConnected(Context context) {
        ConnectivityManager manager = null;

        if (context != null) {
            manager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo networkInfo = null;

        if (manager != null) {
            networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        boolean connected = networkInfo != null ? networkInfo
                .isConnectedOrConnecting() : false;

        if (connected) {
            return connected;
        }

        // This is reached only when the first check found no connected network, and it reuses the
        // same manager.
        if (manager != null) {
            networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        return networkInfo != null ? networkInfo.isConnectedOrConnecting()
                : false;
    }

    /**
     * Returns the all IP addresses.
     * 
     * @return IP addresses list.
     */
    public static List<String> getInetAddresses() {
        // The list is returned even if enumeration fails part way, so it may hold only the
        // addresses gathered before the exception.
        List<String> list = new ArrayList<String>();

        try {
            List<NetworkInterface> networkInterfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : networkInterfaces) {
                List<InetAddress> inetAddresses = Collections
                        .list(networkInterface.getInetAddresses());

                for (InetAddress inetAddress : inetAddresses) {
                    boolean isLoopback = inetAddress.isLoopbackAddress();
                    String hostAddress = inetAddress.getHostAddress();

                    if (!isLoopback && !hostAddress.contains(":")) {
                        list.add(hostAddress);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the IP address in network interface.
     * 
     * @param networkInterface
     *            The network interface.
     * @return IP address.
     */
    public static String getInetAddress(NetworkInterface networkInterface) {
        // Stays null when the interface is null or has no non-loopback IPv4 address.
        String ip = null;

        if (networkInterface != null) {
            List<InetAddress> inetAddresses = Collections
                    .list(networkInterface.getInetAddresses());

            for (InetAddress inetAddress : inetAddresses) {
                boolean isLoopback = inetAddress.isLoopbackAddress();
                String hostAddress = inetAddress.getHostAddress();

                if (!isLoopback && !hostAddress.contains(":")) {
                    ip = hostAddress;
                    // Only the first matching address is returned, in the order the interface
                    // reports them.
                    break;
                }
            }
        }

        return ip;
    }

    /**
     * Returns the IP address of the named network interface.
     * 
     * @param inet
     *            The network interface name.
     * @return IP address.
     */
    public static String getInetAddress(String inet) {
        String ip = null;

        try {
            // getByName returns null for an unknown name. The overload above turns that into a
            // null result.
            NetworkInterface networkInterface = NetworkInterface
                    .getByName(inet);

            ip = getInetAddress(networkInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ip;
    }

    /**
     * Returns the WiFi IP addresses on Wi-Fi interface.
     * 
     * @return The Wi-Fi IP address.
     */
    public static String getWiFiAddresses() {
        // The system property takes precedence over the built-in interface name, which is used
        // only when the property is unset or cannot be read.
        String inet = PropertyUtil.getAsString("wifi.interface");

        if (inet == null || inet.length() == 0) {
            inet = "wlan0";
        }

        return getInetAddress(inet);
    }

    /**
     * Returns the all IP addresses on all network interface.
     * 
     * @return IP addresses list.
     */
    public static List<String> getNetworkInterfaces() {
        List<String> addresses = new ArrayList<String>();

        try {
            List<NetworkInterface> networkInterfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : networkInterfaces) {
                List<InetAddress> inetAddresses = Collections
                        .list(networkInterface.getInetAddresses());

                for (InetAddress inetAddress : inetAddresses) {
                    String address = inetAddress.getHostAddress();

                    if (!address.contains(":")) {
                        address += " (" + networkInterface.getName() + ")";

                        addresses.add(address);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addresses;
    }

    /**
     * Returns the address bytes of IP address type.
     * 
     * @param ip
     *            IP address string.
     * @return Address bytes.
     */
    public static byte[] getAddress(String ip) {
        // Returns null for null input or an unresolvable name. Otherwise the array has 4 bytes for
        // IPv4 or 16 for IPv6.
        byte[] addr = null;

        try {
            if (ip != null) {
                // InetAddress.getByName may do a DNS lookup when given a host name rather than a
                // literal, so it can block.
                addr = InetAddress.getByName(ip).getAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addr;
    }
}
