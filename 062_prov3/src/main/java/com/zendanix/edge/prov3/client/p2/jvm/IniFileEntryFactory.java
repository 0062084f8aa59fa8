/*
 * Turns a startup-file line, or a name/value pair from the update properties, into IniFileEntry
 * objects. File lines are routed by their ini key and then parsed by the shape of their text.
 * Update pairs are routed by name prefix and can yield zero, one or several entries.
 * canonicalXxKey lets callers match -XX options by name whatever a flag's +/- sign.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class IniFileEntryFactory {

    /**
     * Prefixes that route entries: 'arg.' for program arguments, 'vmarg.' for JVM arguments, and
     * 'XX:' for JVM -XX options after the 'vmarg.' part.
     */
    public static final String ARG_PREFIX = "arg.";
    public static final String VM_ARG_PREFIX = "vmarg.";
    static final String XX_PREFIX = "XX:";
    
    /**
     * An -XX flag from an update is accepted only with this value; a flag with any other value is
     * ignored.
     */
    private static final String XX_NO_VALUE = "no-value";
    /**
     * A flag is XX: then + or - then an identifier, and an option is XX: then an identifier.
     * Option values may use only letters, digits and _ . , : / = @ % + -.
     */
    private static final Pattern XX_FLAG = Pattern.compile("XX:[+-][A-Za-z][A-Za-z0-9_]*");
    private static final Pattern XX_OPTION = Pattern.compile("XX:[A-Za-z][A-Za-z0-9_]*");
    private static final Pattern XX_VALUE = Pattern.compile("[A-Za-z0-9_.,:/=@%+-]+");

    public static final String CLASSPATH_PREFIX = "classpath.";

    public static final String LAUNHER_ARG_PROPERTY_PREFIX = "launcher.";

    private IniFileEntryFactory() {
        super();
    }

    /**
     * Gives both signs of a flag one key so they replace each other: 'XX:+UseG1GC' and
     * 'XX:-UseG1GC' both give 'XX:UseG1GC'. An option name is returned as is, and anything else
     * gives null.
     */
    static String canonicalXxKey(String key) {
        if (XX_FLAG.matcher(key).matches()) {
            return "XX:" + key.substring(XX_PREFIX.length() + 1);
        } else if (XX_OPTION.matcher(key).matches()) {
            return key;
        }
        return null;
    }

    // Creates an entry from a single line of the startup file
    public static IniFileEntry buildEntryFromIniFileLine(String key, String propertyValue, OS os) {
        IniFileEntry entry;
        if (key.startsWith(VM_ARG_PREFIX) || key.startsWith(ARG_PREFIX)) {
            // JVM properties
            entry = parsePropertiesString(propertyValue, os);
        } else if (key.startsWith(CLASSPATH_PREFIX)) {
            entry = new ClasspathArgument(propertyValue, os);
        } else {
            entry = new LauncherArg(key, propertyValue);
        }

        return entry;
    }

    /**
     * Cases are tried in order: -XX forms, then the number of '=' parts, then heap sizes, then a
     * catch-all.
     */
    private static IniFileEntry parsePropertiesString(String propertyString, OS os) {
        String trimmedProperty = propertyString.trim();
        // Cuts at the first '=' only, so '-XX:MaxMetaspaceSize=256m' gives key
        // 'XX:MaxMetaspaceSize' and value '256m'. '-XX:+UseG1GC' has no '=' and becomes an
        // UnmodifiableArgument.
        if (trimmedProperty.startsWith("-XX:")) {
            int separator = trimmedProperty.indexOf('=');
            int keyStart = JvmArgument.JVM_PREFIX.length();
            if (separator == -1) {
                return new UnmodifiableArgument(trimmedProperty.substring(keyStart), "", os);
            }
            return new JvmArgument(trimmedProperty.substring(keyStart, separator),
                    trimmedProperty.substring(separator + 1), os);
        }

        // Limit 0 drops trailing empty parts, so '-Dfoo=' yields a single part and falls through
        // to the later branches.
        String[] split = trimmedProperty.split("=", 0);
        if (split.length == 2) {
            String key = split[0];
            String value = split[1];
            // '--' is tested before the single '-' that it would also match, so '--name=x' gives
            // key 'name'.
            if (key.startsWith("--")) {
                return new ProgArument(key.substring("--".length()), value);
            } else if (key.startsWith(JvmArgument.JVM_PREFIX)) {
                return new JvmArgument(key.substring(JvmArgument.JVM_PREFIX.length()), value, os);
            } else if (key.startsWith(ClasspathArgument.ARGNAME)) {
                return new ClasspathArgument(value, os);
            } else {
                throw new IllegalArgumentException("Unhandled property: '" + propertyString + "'");
            }
        } else if (split.length == 3) {
            // '--add-opens=java.base/java.lang=ALL-UNNAMED' becomes key
            // '-add-opens=java.base/java.lang', the same key that buildEntryFromUpdateParams
            // builds.
            String key = split[0] + "=" + split[1];
            String value = split[2];
            return new JvmArgument(key.substring(JvmArgument.JVM_PREFIX.length()), value, os);
        } else if (MemoryArgument.contains(trimmedProperty)) {
            // Memory argument
            String key = trimmedProperty.substring(JvmArgument.JVM_PREFIX.length(), 4);
            // The key was cut as characters 1 to 3, so '-Xmx1024m' gives key 'Xmx' and value
            // '1024m'. No range check is made, so file values outside 512..2048 are kept.
            String value = trimmedProperty.substring(4);

            return new MemoryArgument(key, value, os, false);
        } else {
            // Unmodifiable argument
            return new UnmodifiableArgument(trimmedProperty.substring(1), "", os);
        }

    }

    /**
     * Expects a name with its scope prefix already removed, such as 'vmarg.Xmx'. The set is empty
     * when an -XX option is rejected, and holds several entries for add_opens or add_exports
     * lists.
     */
    public static Set<IniFileEntry> buildEntryFromUpdateParams(String fullCmPropertyName, String fullCmPropertyValue,
            OS os) {
        Set<IniFileEntry> entries = new HashSet<>();

        if (fullCmPropertyName.startsWith(ARG_PREFIX)) {
            final String paramName = fullCmPropertyName.substring(ARG_PREFIX.length());
            entries.add(new ProgArument(paramName, fullCmPropertyValue));
        } else if (fullCmPropertyName.startsWith(VM_ARG_PREFIX)) {
            final String paramName = fullCmPropertyName.substring(VM_ARG_PREFIX.length());

            // Only the exact names Xmx and Xms reach here, and their values are range-checked, so
            // a bad value throws IllegalArgumentException.
            if (MemoryArgument.matches(paramName)) {
                entries.add(new MemoryArgument(paramName, fullCmPropertyValue, os, true));
            } else if (paramName.startsWith(XX_PREFIX)) {
                if (XX_FLAG.matcher(paramName).matches() && XX_NO_VALUE.equals(fullCmPropertyValue)) {
                    entries.add(new UnmodifiableArgument(paramName, "", os));
                } else if (XX_OPTION.matcher(paramName).matches() && fullCmPropertyValue != null
                        && XX_VALUE.matcher(fullCmPropertyValue).matches()) {
                    entries.add(new JvmArgument(paramName, fullCmPropertyValue, os));
                } // else ignored
            } else if (paramName.startsWith("add_opens") || paramName.startsWith("add_exports")) {
                // Each comma item 'module=target' becomes one entry: under add_opens,
                // 'java.base/java.lang=ALL-UNNAMED' gives key '-add-opens=java.base/java.lang' and
                // value 'ALL-UNNAMED'. An item without '=' throws ArrayIndexOutOfBoundsException.
                String[] args = fullCmPropertyValue.split(",");

                Arrays.asList(args).forEach(arg -> {
                    String[] kv = arg.split("=");
                    entries.add(new JvmArgument("-" + paramName.replace("_", "-") + "=" + kv[0], kv[1], os));
                });
            } else {
                entries.add(new JvmArgument(paramName, fullCmPropertyValue, os));
            }

        } else if (fullCmPropertyName.contains(LAUNHER_ARG_PROPERTY_PREFIX)) {
            // Drops the first nine characters, so 'launcher.foo' gives key 'foo'.
            final String paramName = fullCmPropertyName.substring(LAUNHER_ARG_PROPERTY_PREFIX.length());
            entries.add(new LauncherArg(paramName, fullCmPropertyValue));
        } else {
            throw new IllegalArgumentException("Unhandled fullCmPropertyName: '" + fullCmPropertyName + "="
                    + fullCmPropertyValue + "'");
        }
        return entries;
    }

}
