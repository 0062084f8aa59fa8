/*
 * Carries launcher arguments and selected system properties from one run to the next through two
 * properties files in a .data folder under the DefaultProfile.profile registry directory. The
 * store methods write those files, and the setup methods later read them, apply them and delete
 * them, so each stored set is consumed once. The folder lies under the app.configuration.path
 * system property when set, otherwise under base/Common/configuration.
 */
package com.zendanix.edge.prov2.client.launcher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TempFilesOperations {

    private static Logger logger = LogManager.getLogger(TempFilesOperations.class);

    /**
     * Returns the stored values in arg.N order when the file exists; otherwise, or if opening
     * fails, the given args come back unchanged.
     */
    public static String[] setupArgs(String args[], String base) {
        File argsProperties = new File(getArgsPropertiesTempPath(base));
        FileInputStream inStream = null;
        Properties args_properties = new Properties();
        try {
            if (argsProperties.exists()) {
                inStream = new FileInputStream(argsProperties);
                args_properties.load(inStream);
                args = getArray(args_properties);
            }
        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException while loading apps.properties", e);
        } catch (IOException e) {
            logger.error("IOException while loading apps.properties", e);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                    // Deletion happens only once the stream was opened, even if load failed; if
                    // close throws, the file stays on disk.
                    argsProperties.delete();
                }
            } catch (IOException e) {
                logger.error("FileNotFoundException while closing stream to apps.properties", e);
            }
        }
        return args;
    }

    /**
     * Each stored entry overwrites any JVM system property of the same key.
     */
    public static void setupSystemProperties(String base) {
        File systemProperties = new File(getSystemPropertiesTempPath(base));
        FileInputStream inStream = null;
        Properties edge_properties = new Properties();
        try {
            if (systemProperties.exists()) {
                inStream = new FileInputStream(systemProperties);
                edge_properties.load(inStream);
                Set<Map.Entry<Object, Object>> entrySet = edge_properties.entrySet();
                for (Map.Entry<Object, Object> entry : entrySet) {
                    System.setProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException while loading system.properties", e);
        } catch (IOException e) {
            logger.error("IOFoundException while loading system.properties", e);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                    systemProperties.delete();
                }
            } catch (IOException e) {
                logger.error("IOException while closing stream to system.properties", e);
            }
        }
    }

    /**
     * The arg.N keys are dropped and only the values are kept, in arg.N index order.
     */
    private static String[] getArray(Properties args_properties) {
        ArrayList<String> properties = new ArrayList<String>();
        Set<Map.Entry<Object, Object>> entrySet = args_properties.entrySet();
        List<Map.Entry<Object, Object>> entries = new ArrayList<Map.Entry<Object, Object>>(entrySet);
        // Properties has no iteration order, so entries are sorted by the numeric suffix: arg.10
        // and arg.2 come out as 2 then 10, where a string sort would put arg.10 first.
        entries.sort(Comparator.comparingInt(e -> argIndex((String) e.getKey())));
        for (Map.Entry<Object, Object> entry : entries) {

            String value = (String) entry.getValue();
            // Any backslash-equals pair still present in a loaded value becomes a plain equals
            // sign.
            value = value.replace("\\=", "=");
            properties.add(value);
        }
        return properties.toArray(new String[] {});
    }

    /**
     * Parses the text after the last dot, e.g. arg.3 gives 3; a key with no dot is parsed whole,
     * and non-numeric keys give Integer.MAX_VALUE so they sort last.
     */
    private static int argIndex(String key) {
        try {
            return Integer.parseInt(key.substring(key.lastIndexOf('.') + 1));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Writes every argument as arg.i, then replaces the slot of the --edge.srt argument with one
     * built from the srt cookie, or appends it when absent, and always appends
     * --edge.run.user.profile=true. Example: [-a] gives arg.0=-a, arg.1=--edge.srt=cookie,
     * arg.2=--edge.run.user.profile=true.
     */
    public static void storeArgs(String args[], String base) {

        FileOutputStream out = null;
        try {
            File outputFile = new File(getArgsPropertiesTempPath(base));
            out = new FileOutputStream(outputFile);
            Properties properties = new Properties();
            int smIndex = -1;
            int i = 0;
            while (i < args.length) {
                properties.put("arg." + i, args[i]);
                if (args[i].startsWith("--edge.srt"))
                {
                    // With several --edge.srt arguments the last one's slot is the one replaced.
                    smIndex = i;
                }
                i++;
            }

            if (smIndex == -1)
            {
                // Post-increment gives the srt argument the next free slot and moves i past it, so
                // the profile flag below lands after it.
                smIndex = i++;
            }

            // When no srt cookie exists, string concatenation writes the literal text null as the
            // value.
            properties.setProperty("arg." + smIndex, "--edge.srt=" + getSrtCookie());
            properties.setProperty("arg." + i++, "--edge.run.user.profile=true");

            properties.store(out, "Args from default profile");
        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException while saving args.properties", e);
        } catch (IOException e) {
            logger.error("IOException while saving args.properties", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error("IOException while closing stream to args.properties", e);
            }
        }
    }

    /**
     * Only keys passing filterProperty are copied, and the result replaces any earlier
     * system.properties file.
     */
    public static void storeProperties(Properties properties, String base) {

        FileOutputStream out = null;
        try {
            File outputFile = new File(getSystemPropertiesTempPath(base));
            out = new FileOutputStream(outputFile);
            Properties edgeProperties = new Properties();
            Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
            for (Map.Entry<Object, Object> entry : entrySet) {
                String key = (String) entry.getKey();
                if (filterProperty(key))// Store only edge, proxy and osgi.nl system properties
                {
                    edgeProperties.put(key, entry.getValue());
                }
            }

            edgeProperties.store(out, "System.properties from default profile");
        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException while saving system.properties", e);
        } catch (IOException e) {
            logger.error("IOException while saving system.properties", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error("IOException while closing stream to system.properties", e);
            }
        }
    }

    /**
     * The default CookieHandler must be a CookieManager, otherwise the cast throws; the first
     * cookie named srt wins, and null is returned when none is found.
     */
    private static String getSrtCookie() {
        String srtCookie = null;
        CookieManager manager = (CookieManager) CookieHandler.getDefault();
        List<HttpCookie> cookies = manager.getCookieStore().getCookies();
        for (HttpCookie httpCookie : cookies) {
            String name = httpCookie.getName();
            if ("srt".equals(name)) {
                srtCookie = httpCookie.getValue();
                break;
            }
        }
        return srtCookie;
    }

    private static String getSystemPropertiesTempPath(String base) {
        return getDataDirectoryPath(base) + "system.properties";
    }

    private static String getArgsPropertiesTempPath(String base) {
        return getDataDirectoryPath(base) + "args.properties";
    }

    /**
     * Example with base /opt/app and no property set:
     * /opt/app/Common/configuration/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile/.data/
     * using the platform separator.
     */
    private static String getDataDirectoryPath(String base) {
        Path configurationPath = Optional.ofNullable(System.getProperty("app.configuration.path"))
                .map(SecurePathValidator::normalizeToPath).orElse(Paths.get(base, "Common/configuration").normalize());
        Path defaultProfilePath =
                configurationPath.resolve("org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile")
                        .normalize();
        // The trailing separator lets callers append a file name directly.
        return defaultProfilePath + File.separator + ".data" + File.separator;
    }

    private static boolean filterProperty(String key) {
        // Only the proxy check ignores case: HTTP_PROXY matches, but Edge.mode does not, since
        // edge and osgi.nl are matched exactly.
        if (key.contains("edge") || key.toLowerCase().contains("proxy") || key.contains("osgi.nl")) {
            return true;
        }
        return false;
    }
}
