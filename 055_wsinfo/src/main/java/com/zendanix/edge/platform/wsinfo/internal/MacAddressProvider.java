/*
 * Collects this machine's network interface hardware addresses as dash-joined, upper-case hex
 * strings in a sorted set. getMacAddresses walks every interface the JDK reports and skips
 * loopback and virtual ones and those without an address. It hands each remaining byte array to
 * format. A SocketException ends the walk, is logged only if a logger was given, and the caller
 * still gets whatever was collected before it.
 */
package com.zendanix.edge.platform.wsinfo.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides the MAC addresses of the network interfaces of this machine.
 */
public class MacAddressProvider {

    /**
     * Null when the constructor got null; every use checks for that first.
     */
    private ILoggerService logger;

    /**
     * Constructor
     * @param loggerService may be null; nothing is logged then.
     */
    public MacAddressProvider(ILoggerService loggerService) {
        logger = loggerService;
    }

    /**
     * Gets the unique MAC addresses of the non-loopback, non-virtual network interfaces, formatted
     * as upper-case hex pairs joined by dashes, in sorted order.
     *
     * @return {@link Set} of MAC addresses, empty if none can be read.
     */
    public Set<String> getMacAddresses() {
        // A TreeSet drops duplicates when two interfaces report the same address and keeps the
        // strings in natural order, so "00-1A-2B" sorts before "0A-00-00".
        Set<String> macAddresses = new TreeSet<String>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when no interfaces are found, so the loop then
            // ends at once with an empty set.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || networkInterface.isVirtual()) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                // Interfaces without a readable hardware address give null or an empty array and
                // are left out.
                if (address != null && address.length > 0) {
                    macAddresses.add(format(address));
                }
            }
        } catch (SocketException e) {
            if (logger != null) {
                logger.warning("Error while reading MAC addresses", e);
            }
        }
        return macAddresses;
    }

    private String format(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            // %02X pads each byte to two digits; a negative byte prints unsigned, so bytes {0x0A,
            // -1} become "0A-FF".
            sb.append(String.format("%02X", address[i]));
        }
        return sb.toString();
    }
}
