/*
 * Writes the dock name and icon from JVM entries into the application's Info.plist. jvmToPlistKey
 * maps each recognised JVM key to one or more plist keys, and jvmToPlistValue gives the conversion
 * used for each plist key. update parses the plist only when at least one matching entry exists,
 * puts every converted value into the root dictionary and writes the file back as XML. Errors are
 * logged, not thrown.
 */
package com.zendanix.edge.prov3.client.p2.jvm.mac;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.dd.plist.XMLPropertyListWriter;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov3.client.p2.jvm.IniFileEntry;
import com.zendanix.edge.prov3.client.p2.jvm.JvmArgument;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class MacPlistFileUpdater {

	static final String CF_BUNDLE_ICON_FILE = "CFBundleIconFile";
	static final String CF_BUNDLE_ICON_NAME = "CFBundleIconName";
	static final String CF_BUNDLE_NAME = "CFBundleName";
	/**
	 * Removes the extension from the icon name: "app.icns" becomes "app"; a name whose only dot is
	 * at position 0 is kept whole.
	 */
	private static final Function<String, String> valueToIconName = v -> {
		String iconName = JvmArgument.jvmValueToIconName.apply(v);
		int dotIdx = iconName.lastIndexOf(".");
		return dotIdx > 0 ? iconName.substring(0, dotIdx) : iconName;
	};

	/**
	 * Xdock:icon sets two plist keys, the icon file and the icon name, while Xdock:name sets only
	 * the bundle name.
	 */
	private static final Map<String, List<String>> jvmToPlistKey = Map.of(
			"Xdock:icon", List.of(CF_BUNDLE_ICON_FILE, CF_BUNDLE_ICON_NAME),
			"Xdock:name", List.of(CF_BUNDLE_NAME)
	);

	/**
	 * Each plist key named in jvmToPlistKey needs an entry here, or get returns null and the
	 * update fails inside the catch.
	 */
	private static final Map<String, Function<String, String>> jvmToPlistValue = Map.of(
			CF_BUNDLE_ICON_FILE, valueToIconName,
			CF_BUNDLE_ICON_NAME, valueToIconName,
			CF_BUNDLE_NAME, JvmArgument.purgedJvmValue
	);

	private String rootPath; // path to Info.plist
	private ILoggerService logger;

	public MacPlistFileUpdater(String rootPath, ILoggerService logger) {
		this.rootPath = Paths.get(rootPath, "Info.plist").toString();
		this.logger = logger;
	}

	public void update(List<IniFileEntry> valuesToUpdate) {
		if (isUpdateRequired(valuesToUpdate)) {
			logger.info("Saving Info.plist file...");
			try {
				File f = new File(rootPath);
				// The root is cast to a dictionary; a different root type throws, is logged, and
				// the file is left unchanged.
				NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(f);
				valuesToUpdate.stream()
						.filter(entry -> jvmToPlistKey.keySet().contains(entry.key))
						.forEach(entry -> jvmToPlistKey.get(entry.key).stream().forEach(key -> {
							String value = jvmToPlistValue.get(key).apply(entry.value);
							logger.info(String.format("Saving Info.plist entry: %s -> %s.", key, value));
							rootDict.put(key, value);
						}));
				// The whole dictionary is written back in XML format, replacing the file.
				XMLPropertyListWriter.write(rootDict, f);
				logger.info("Info.plist file saved.");
			} catch (Exception ex) {
				logger.severe("Saving Info.plist file failed.", ex);
			}
		}
	}

	/**
	 * Avoids parsing and rewriting Info.plist when no entry maps to a plist key.
	 */
	private boolean isUpdateRequired(List<IniFileEntry> valuesToUpdate) {
		return valuesToUpdate.stream().filter(entry -> jvmToPlistKey.keySet().contains(entry.key)).findAny().isPresent();
	}
}
