package app.ads;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts of the device that ScannerDiscovery needs.
 */
public class NetworkUtils {

    /**
     * The device's IPv4 address, e.g. "192.168.1.20", or null when it has none. The system property
     * "app.local.address" overrides it (tests and the run command set it to 127.0.0.1, so scanner
     * probes stay on loopback).
     */
    public static String getLocalIpAddress() {
        String configured = System.getProperty("app.local.address");
        if (configured != null && configured.trim().length() > 0) {
            return configured.trim();
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("NetworkUtils", "No network address: " + ex);
        }
        return null;
    }
}
