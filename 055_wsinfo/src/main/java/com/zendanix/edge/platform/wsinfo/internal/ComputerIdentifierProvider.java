/*
 * Joins the MAC addresses from MacAddressProvider with the OS name and architecture, hashes the
 * result with SHA-256 and formats the hex digest. The same machine data always gives the same
 * identifier.
 */
package com.zendanix.edge.platform.wsinfo.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides the computer identifier saved next to the workstation ID: six dash-terminated groups
 * of eight hex characters taken from a SHA-256 digest of this machine's MAC addresses, OS name
 * and architecture, followed by the number of processors (1 to 999).
 */
public class ComputerIdentifierProvider {

    private MacAddressProvider macAddressProvider;

    /**
     * Constructor
     * @param loggerService
     */
    public ComputerIdentifierProvider(ILoggerService loggerService) {
        macAddressProvider = new MacAddressProvider(loggerService);
    }

    /**
     * Returns the computer identifier of this machine; never null.
     * @return {@link String} matching {@code ^(\w{8}-){6}\d{1,3}$}
     */
    public String getComputerIdentifier() {
        // Example: addresses A and B on Linux amd64 give A;B;Linux;amd64. With no addresses at
        // all, the text starts with a semicolon.
        String machineData = String.join(";", macAddressProvider.getMacAddresses()) + ";"
                + System.getProperty("os.name") + ";" + System.getProperty("os.arch");
        String digest = toHex(sha256(machineData));
        StringBuilder sb = new StringBuilder();
        // Uses the first 48 of the 64 hex characters, as six groups of eight.
        for (int i = 0; i < 6; i++) {
            sb.append(digest, i * 8, i * 8 + 8).append('-');
        }
        // Capped at 999 so the count has at most three digits.
        sb.append(Math.min(Runtime.getRuntime().availableProcessors(), 999));
        return sb.toString();
    }

    private byte[] sha256(String data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Gives two lower-case digits per byte, and a negative byte is printed unsigned, so -1
            // gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
