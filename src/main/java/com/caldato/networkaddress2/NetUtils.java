/*
 * Reads the device's network state. getIpAddress walks the network interfaces itself.
 * isNetConnected and getNetworkType both ask ConnectivityManager for the active network through
 * getActiveNetworkInfo, and turn a missing network into false or -1. No state is kept, so the
 * methods can be called in any order.
 */
package com.caldato.networkaddress2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Queries of the device's network state.
 */
public class NetUtils {

    /**
     * The first IPv4 address, not loopback, of a network interface that is up, or an empty string.
     */
    public static String getIpAddress() {
        try {
            // Interfaces are tried in the order the platform lists them, so which address counts
            // as "first" depends on that order when several are up.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over, so an interface with only IPv6 gives nothing
                    // and the search moves on to the next interface.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException is printed and ends the search, so the caller gets the empty
            // string rather than an exception.
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null info means no active network, which gives false instead of a
        // NullPointerException.
        return info != null && info.isConnected();
    }

    /**
     * The active network's ConnectivityManager.TYPE_ constant, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Android returns null here when no network is active; both callers test for it.
        return manager.getActiveNetworkInfo();
    }
}
