/*
 * Applies startup-parameter updates, given as a map of CdmProperty values, to the launcher startup
 * file. updateJvmArguments runs the whole flow. It collects blocked names, scoped parameters and a
 * removal list, then builds entries through IniFileEntryFactory and keeps only the kinds allowed
 * to change. Those are merged into the entries read by the StartupFileLoader, removed keys are
 * dropped, and the file is written only when the result differs, after a backup. Parameters come
 * in a general scope and an OS scope, and -XX options are collected separately so that conflicting
 * values cancel out.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.properties.ProvisioningUtils;
import com.zendanix.edge.prov3.client.p2.jvm.mac.MacFileLoader;
import com.zendanix.edge.prov3.client.p2.jvm.mac.MacIconUpdater;
import com.zendanix.edge.prov3.client.p2.jvm.mac.MacPlistFileUpdater;
import com.zendanix.edge.prov3.client.p2.jvm.windows.WindowsFileLoader;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;

public class JvmArgumentsUpdater {

    /**
     * Names look like '...|startup.parameter.vmarg.Dfoo' for every OS or
     * '...|startup.win32.parameter.vmarg.Dfoo' for one OS; %s is filled with '.' or '.<os>.'.
     */
    public static final String PROPERTY_PREFIX_FORMAT = "com.zendanix.edge.prov2.client.update|startup%sparameter.";
    /**
     * The text after this prefix, for example 'vmarg.Xmx', blocks that parameter in both scopes.
     */
    public static final String BLOCK_PROPERTY_PREFIX = "com.zendanix.edge.prov2.client.update|block.startup.parameter.";
    /**
     * Its value is a comma list of raw entry keys that are removed from the file after the merge.
     */
    public static final String REMOVE_PROPERTY = "com.zendanix.edge.prov2.client.update|remove.startup.parameters";
    private static final String STARTUP_PREFIX = String.format(PROPERTY_PREFIX_FORMAT, ".");
    private static final String XX_VM_ARG_PREFIX = IniFileEntryFactory.VM_ARG_PREFIX + IniFileEntryFactory.XX_PREFIX;

    private final StartupFileLoader loader;
    private ILoggerService logger;
    private final OS os;

    /**
     * Picks the startup file under the base directory by platform, and tries a second file name
     * when the first is missing. On macOS the loader also gets plist and icon updaters.
     */
    public JvmArgumentsUpdater(ILoggerService logger) {
        String baseDirectory = ProvisioningUtils.getBaseDirectory();
        logger.info("Base directory: " + baseDirectory);

        if (isMac()) {
            String path = baseDirectory + "/MacOS/sabrered";
            if (!new File(path).exists()) {
                path = baseDirectory + "/MacOS/agencyworkspace";
            }
            loader = new MacFileLoader(path, logger, new MacPlistFileUpdater(baseDirectory, logger),
                    new MacIconUpdater(baseDirectory, logger));
            os = OS.MACOSX;
        } else {
            String path = baseDirectory + "/sabrered.ini";
            if (!new File(path).exists()) {
                path = baseDirectory + "/agencyworkspace.ini";
            }
            loader = new WindowsFileLoader(path, logger);
            os = OS.WIN32;
        }
        this.logger = logger;
    }

    /**
     * Takes the loader and OS from the caller; isMac still reads the running platform.
     */
    JvmArgumentsUpdater(StartupFileLoader loader, ILoggerService logger, OS os) {
        this.loader = loader;
        this.logger = logger;
        this.os = os;
    }

    public StartupFileLoader getLoader() {
        return loader;
    }

    /**
     * The file is read only after the update proves non-empty, and the backup must succeed before
     * storeNewProps runs; passing isBackupFileCreated as true skips the backup. A heap value out
     * of range or an unknown parameter name throws before the file is touched.
     */
    public void updateJvmArguments(Map<String, CdmProperty> properties, boolean isBackupFileCreated)
            throws IOException {

        if (null == properties || properties.isEmpty()) {
            logger.info("Finishing JVM properties update. CM property list is empty.");
            return;
        }
        Set<String> blockedParams = filterBlockedParams(properties);
        Map<String, String> updateParamsList = filterIniParams(properties);
        List<String> removalFilter = createRemovalFilter(properties);

        Map<String, IniFileEntry> paramsFromUpdate = parseParamsFromUpdate(updateParamsList, os, blockedParams);
        addScopedXxParams(properties, blockedParams, paramsFromUpdate);

        logProps("JVM Params from CM:", paramsFromUpdate);

        Map<String, IniFileEntry> filteredParamsFromCM = filterParameters(paramsFromUpdate);
        logProps("Filtered Props from CM:", filteredParamsFromCM);
        // A removal list on its own still needs the file rewritten, so both must be empty to stop
        // here.
        if (filteredParamsFromCM.isEmpty() && removalFilter.isEmpty()) {
            logger.info("Finishing JVM properties update. Filtered CM property list is empty.");
            return;
        }

        List<IniFileEntry> startupProperties = loader.getPropsFromFile();

        logProps("JVM Params from ini:", startupProperties);
        List<IniFileEntry> result = update(startupProperties, filteredParamsFromCM);
        // Removal compares the raw entry key, such as 'Dfoo' or 'XX:+UseG1GC', not the canonical
        // key used for merging.
        List<IniFileEntry> filteredResult = result.stream().filter(e -> !removalFilter.contains(e.key))
                .collect(Collectors.toList());

        // Relies on the element-wise equals of the entries; an unchanged result leaves both the
        // file and the backup alone.
        if (startupProperties.equals(filteredResult)) {
            logger.info("No changes in properties - skipping file modification.");
            return;
        }

        // A null backup result counts as failure and aborts before anything is written.
        if (!isBackupFileCreated && (loader.backupFile(logger) == null)) {
            throw new IOException("Cannot update JVM options: startup file backup failed.");
        }
        logger.info("Saving ini file...");
        loader.storeNewProps(filteredResult, logger);
        logger.info("JVM properties update finished.");
    }

    /**
     * Keeps Xmx, Xdock:name and Xdock:icon (on macOS only), and JVM arguments whose key starts
     * with D, -add-opens, -add-exports or XX:. Xms and launcher arguments are dropped. -XX keys
     * are rekeyed to their canonical form so they meet the matching file lines in update.
     */
    private Map<String, IniFileEntry> filterParameters(Map<String, IniFileEntry> paramsFromUpdate) {
        IniFileEntry iniFileEntry = paramsFromUpdate.get(MemoryArgument.XMX_NAME);
        IniFileEntry xDockNameEntry = null;
        if (isMac()) {
            xDockNameEntry = paramsFromUpdate.get(JvmArgument.XDOCK_NAME);
        }
        IniFileEntry xDockIconEntry = null;
        if (isMac()) {
            xDockIconEntry = paramsFromUpdate.get(JvmArgument.XDOCK_ICON);
        }
        Map<String, IniFileEntry> map = new HashMap<>();
        if (iniFileEntry != null) {
            map.put(iniFileEntry.key, iniFileEntry);
        }
        if (xDockNameEntry != null) {
            map.put(xDockNameEntry.key, xDockNameEntry);
        }
        if (xDockIconEntry != null) {
            map.put(xDockIconEntry.key, xDockIconEntry);
        }
        paramsFromUpdate.forEach((k, v) -> {
            if ((v instanceof JvmArgument)
                    && (k.startsWith("D") || k.startsWith("-add-opens") || k.startsWith("-add-exports")
                            || k.startsWith(IniFileEntryFactory.XX_PREFIX))) {
                map.put(updateKey(v), v);
            }
        });

        if (!map.isEmpty()) {
            return map;
        }

        return Collections.emptyMap();
    }

    /**
     * Builds the merge key: a JvmArgument for an -XX option maps to 'vmarg.' plus its canonical
     * name, so 'XX:-UseG1GC' gives 'vmarg.XX:UseG1GC'. Every other entry uses its own key.
     */
    private static String updateKey(IniFileEntry entry) {
        if ((entry instanceof JvmArgument) && entry.key.startsWith(IniFileEntryFactory.XX_PREFIX)) {
            String key = IniFileEntryFactory.canonicalXxKey(entry.key);
            if (key != null) {
                return IniFileEntryFactory.VM_ARG_PREFIX + key;
            }
        }
        return entry.key;
    }

    /**
     * Collects general and OS-scoped parameters, except -XX ones, keyed by the text after the
     * scope prefix, for example 'vmarg.Dfoo' mapped to its value.
     */
    protected Map<String, String> filterIniParams(Map<String, CdmProperty> properties) {
        final String prefixForOs = osStartupPrefix();

        return properties.values().stream()
                .filter(property -> property.getName().startsWith(STARTUP_PREFIX)
                        || property.getName().startsWith(prefixForOs))
                .filter(property -> !property.getName().startsWith(STARTUP_PREFIX + XX_VM_ARG_PREFIX)
                        && !property.getName().startsWith(prefixForOs + XX_VM_ARG_PREFIX))
                .collect(Collectors.toMap(
                        property -> property.getName().startsWith(STARTUP_PREFIX)
                                ? property.getName().substring(STARTUP_PREFIX.length())
                                : property.getName().substring(prefixForOs.length()),
                        property -> property.getValue()));
    }

    private String osStartupPrefix() {
        // WIN32 gives '.win32.', so the prefix reads '...|startup.win32.parameter.'.
        String osSuffix = "." + os.name().toLowerCase(Locale.ROOT) + ".";
        return String.format(PROPERTY_PREFIX_FORMAT, osSuffix);
    }

    /**
     * OS-scoped results are put after the general ones, so they win per key, including a null that
     * cancels a general value. Null and blocked entries are skipped, and the rest are stored under
     * their raw key.
     */
    private void addScopedXxParams(Map<String, CdmProperty> properties, Set<String> blockedParams,
            Map<String, IniFileEntry> paramsFromUpdate) {
        Map<String, IniFileEntry> selectedOptions = collectXxParams(properties, STARTUP_PREFIX);
        selectedOptions.putAll(collectXxParams(properties, osStartupPrefix()));

        for (IniFileEntry entry : selectedOptions.values()) {
            if (entry == null) {
                continue;
            }
            String paramName = IniFileEntryFactory.VM_ARG_PREFIX + entry.key;
            if (blockedParams.contains(paramName)) {
                logger.warning("Blocking update of " + paramName);
                continue;
            }
            paramsFromUpdate.put(entry.key, entry);
        }
    }

    /**
     * Maps each canonical key to its entry for one scope. A malformed value sets its key to null
     * in any order, and so do two different values such as XX:+Foo and XX:-Foo. Identical repeats
     * keep the first value.
     */
    private Map<String, IniFileEntry> collectXxParams(Map<String, CdmProperty> properties, String scope) {
        Map<String, IniFileEntry> options = new HashMap<>();
        String prefix = scope + XX_VM_ARG_PREFIX;

        for (CdmProperty property : properties.values()) {
            String name = property.getName();
            if (!name.startsWith(prefix)) {
                continue;
            }

            String paramName = name.substring(scope.length());
            // The name still carries 'vmarg.', so the factory sees, for example,
            // 'vmarg.XX:MaxMetaspaceSize'.
            IniFileEntry entry = parseUpdateEntries(paramName, property.getValue(), os).stream()
                    .findFirst().orElse(null);
            String optionKey = IniFileEntryFactory.canonicalXxKey(paramName.substring(IniFileEntryFactory.VM_ARG_PREFIX.length()));
            if (optionKey == null) {
                continue;
            }
            String key = IniFileEntryFactory.VM_ARG_PREFIX + optionKey;

            IniFileEntry previous = options.get(key);
            if (entry != null && options.containsKey(key)) {
                if (previous != null && !previous.equals(entry)) {
                    options.put(key, null);
                    logger.warning("Ignoring conflicting -XX: JVM options for " + key + " in " + scope);
                }
                continue;
            }
            options.put(key, entry);
        }

        return options;
    }

    /**
     * Gives names such as 'vmarg.Xmx', which are compared later with scope-stripped parameter
     * names.
     */
    private Set<String> filterBlockedParams(Map<String, CdmProperty> properties) {
        return properties.values().stream().filter(property -> property.getName().startsWith(BLOCK_PROPERTY_PREFIX))
                .map(property -> property.getName().substring(BLOCK_PROPERTY_PREFIX.length()))
                .collect(Collectors.toSet());
    }

    /**
     * Copies the file entries in order and swaps in the update whose merge key matches, then
     * inserts leftover updates after the last file entry of their kind. Matched updates are
     * removed from paramsFromUpdate.
     */
    private List<IniFileEntry> update(List<IniFileEntry> startupProperties, Map<String, IniFileEntry> paramsFromUpdate) {
        List<IniFileEntry> updatedProps = new ArrayList<>();

        Set<String> updatedXxOptions = new HashSet<>();
        int lastIndexOfLauncher = 0;
        int lastIndexOfArg = 0;
        int lastIndexOfVmArg = 0;
        for (int i = 0; i < startupProperties.size(); i++) {
            IniFileEntry curentLine = startupProperties.get(i);
            String key = updateKey(curentLine);

            // Once an -XX line has taken its update, later lines with the same canonical key are
            // dropped, so '+Foo' and '-Foo' lines collapse into one.
            if (updatedXxOptions.contains(key)) {
                continue;
            }

            IniFileEntry iniFileEntryFromCM = paramsFromUpdate.remove(key);
            if (iniFileEntryFromCM != null) {
                if (key.startsWith(XX_VM_ARG_PREFIX)) {
                    updatedXxOptions.add(key);
                }
                // Applies an update only when it differs and the file entry agrees to be
                // overridden; MemoryArgument agrees only to a larger size.
                if (!curentLine.equals(iniFileEntryFromCM) && curentLine.shouldOverrideWith(iniFileEntryFromCM)) {
                    logger.info("Replacing on index: " + i + " " + curentLine + " with " + iniFileEntryFromCM);
                    updatedProps.add(iniFileEntryFromCM);
                } else {
                    logger.info(
                            "Skipped replacing value. Ini file value: " + curentLine + " with CM value:"
                                    + iniFileEntryFromCM);
                    updatedProps.add(curentLine);
                }
            } else {
                updatedProps.add(curentLine);
            }
            // Records the output index of the last launcher, program and JVM entry for the
            // insertion pass.
            if (curentLine instanceof LauncherArg) {
                lastIndexOfLauncher = updatedProps.size() - 1;
            }

            if (curentLine instanceof ProgArument) {
                lastIndexOfArg = updatedProps.size() - 1;
            }

            if (curentLine instanceof JvmArgument) {
                lastIndexOfVmArg = updatedProps.size() - 1;
            }
        }
        // Each insertion shifts the later groups by one. For example, a file of launcher,
        // launcher, program, JVM entries gives 1, 2 and 3; a new launcher goes to 2, and a new JVM
        // entry then lands at 5. A kind absent from the file keeps 0 and inserts at 1. HashMap
        // order decides the order among new entries.
        for (IniFileEntry iniFileEntry : paramsFromUpdate.values()) {
            if (iniFileEntry instanceof LauncherArg) {
                lastIndexOfLauncher = lastIndexOfLauncher + 1;
                lastIndexOfArg = lastIndexOfArg + 1;
                lastIndexOfVmArg = lastIndexOfVmArg + 1;
                updatedProps.add(lastIndexOfLauncher, iniFileEntry);
            }
            if (iniFileEntry instanceof ProgArument) {
                lastIndexOfArg = lastIndexOfArg + 1;
                lastIndexOfVmArg = lastIndexOfVmArg + 1;
                updatedProps.add(lastIndexOfArg, iniFileEntry);
            }
            if (iniFileEntry instanceof JvmArgument) {
                lastIndexOfVmArg = lastIndexOfVmArg + 1;
                updatedProps.add(lastIndexOfVmArg, iniFileEntry);
            }

        }

        return updatedProps;
    }

    /**
     * Skips and logs blocked names. Entries are keyed by their own key, so when two parameters
     * give the same key, the one met last is kept.
     */
    protected Map<String, IniFileEntry> parseParamsFromUpdate(Map<String, String> updateParamsList, OS os,
            Set<String> blockedParams) {
        Map<String, IniFileEntry> paramsFromUpdate = new HashMap<>();
        for (Map.Entry<String, String> currentParamName : updateParamsList.entrySet()) {
            String fullCmPropertyName = currentParamName.getKey();
            String fullCmPropertyValue = currentParamName.getValue();

            if (blockedParams.contains(fullCmPropertyName)) {
                logger.warning(
                        "Blocking update of " + fullCmPropertyName + " to value: " + fullCmPropertyValue);
                continue;
            }
            parseUpdateEntries(fullCmPropertyName, fullCmPropertyValue, os)
                    .forEach(entry -> paramsFromUpdate.put(entry.key, entry));
        }
        return paramsFromUpdate;
    }

    /**
     * Logs -XX names that yield nothing, showing characters outside a small set as '?'.
     */
    private Set<IniFileEntry> parseUpdateEntries(String name, String value, OS targetOs) {
        Set<IniFileEntry> entries = IniFileEntryFactory.buildEntryFromUpdateParams(name, value, targetOs);
        if (entries.isEmpty() && name.startsWith(XX_VM_ARG_PREFIX)) {
            logger.warning("Ignoring malformed -XX: JVM option: "
                    + name.replaceAll("[^A-Za-z0-9_.:+-]", "?"));
        }
        return entries;
    }

    private void logProps(String message, Map<String, IniFileEntry> propsToLog) {
        logger.info(message);
        for (IniFileEntry prop : propsToLog.values()) {
            logger.info(prop.toString());
        }
    }

    private void logProps(String message, List<IniFileEntry> propsList) {
        logger.info(message);
        for (IniFileEntry prop : propsList) {
            logger.info(prop.toString());
        }
    }

    /**
     * Asks the Eclipse Platform for the running OS, independently of the os field.
     */
    protected static boolean isMac() {
        return Platform.getOS().equals(Platform.OS_MACOSX);
    }

    /**
     * With no remove property the list is empty. Items are split on commas without trimming, so
     * 'Dfoo, Dbar' gives 'Dfoo' and ' Dbar'.
     */
    private List<String> createRemovalFilter(Map<String, CdmProperty> properties) {
        List<String> filter = new ArrayList<>();
        CdmProperty filterProperty = properties.get(REMOVE_PROPERTY);

        if (filterProperty != null) {
            filter = Arrays.asList(filterProperty.getValue().split(","));
        }

        return filter;
    }
}
