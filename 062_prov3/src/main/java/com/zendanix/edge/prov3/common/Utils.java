/*
 * Static provisioning helpers: building maps from key/value arrays, trimming and shortening URLs,
 * converting Base64 text, and computing order-independent SHA-256 checksums over properties or
 * installable units.
 */
package com.zendanix.edge.prov3.common;

import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProperty;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public class Utils {

    private static final Logger logger = Logger.getLogger(Utils.class.getName());
    public static String SINGLE_AT_SELECTOR = "@";
    public static String DOUBLE_AT_SELECTOR = "@@";

    private Utils() {
    }

    public static Map<String,String> getProperties(String[][] array) {
        // Each row supplies element 0 as the key and element 1 as the value. A repeated key makes
        // toMap throw IllegalStateException.
        return Arrays.stream(array).collect(Collectors.toMap(e -> e[0],e->e[1]));
    }

    public static String removeEndingSlashes(String url) {
        return url.endsWith("/") ? removeEndingSlashes(url.substring(0, url.length() - 1)) : url;
    }

    public static URI getParent(URI uri) {
        String s = uri.toString();
        return URI.create(s.substring(0, s.lastIndexOf("/")));
    }

    public static String encodeBase64(Object o) {
        // The argument must be a String. Its bytes use the platform default charset, while
        // decodeBase64 reads the result as UTF-8.
        return Base64.getEncoder().encodeToString(((String) o).getBytes());
    }

    public static String decodeBase64(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }

    public static String calculateChecksum(Properties properties, List<String> filter) {
        // Each entry renders as key=value. Sorting before joining with spaces makes the checksum
        // independent of iteration order, and a null filter keeps all keys.
        return calculateChecksum(properties.entrySet().stream()
            .filter(e -> filter == null || !filter.contains(e.getKey()))
            .map(Object::toString)
            .sorted()
            .collect(Collectors.joining(" ")));
    }

    public static String calculateChecksum(Map<String, CdmProperty> properties, List<String> filter) {
        return calculateChecksum(properties.values().stream()
            .filter(property-> filter == null || !filter.contains(property.getName()))
            .map(property->property.getName() + "=" + property.getValue() + (property.isAllowUserOverride() ? "" : ";N"))
            .sorted()
            .collect(Collectors.joining(" ")));
    }

    public static String calculateChecksum(Set<IInstallableUnit> additions) {
        return calculateChecksum(additions.stream().map(iu -> iu.getId() + " " +String.valueOf(iu.getVersion()))
            .sorted()
            .collect(Collectors.joining(" ")));
    }

    /**
     * Returns the SHA-256 digest as 64 uppercase hex digits, or null if the algorithm is
     * unavailable.
     */
    public static String calculateChecksum(String text) {
        String checksum = null;
        try {
            MessageDigest sha256 =
                    MessageDigest.getInstance("SHA-256");
            byte[] hash = sha256.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder(2 * hash.length);
            for (byte b : hash) {
                hexString.append(String.format("%02x", b));
            }
            checksum =hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            logger.log(Level.SEVERE, String.format("Unable to calculate sha256 checksum for text: \n [vc: %s]", StringUtils.normalizeSpace(text)), e);
        }
        return checksum;
    }
}
