/*
 * Parses a macOS launcher script whose JVM options run over several lines, each ending in a
 * backslash, and turns each option into a typed entry. Lines starting with -- become program
 * arguments, or JVM arguments for --add-opens and --add-exports. -XX: options go to
 * IniFileEntryFactory, -key=value lines become JvmArgument, -Xms and -Xmx become MemoryArgument,
 * -cp becomes ClasspathArgument and other flags are kept unchanged. addExtPathToClasspath reads
 * the file, appends the ext folder to the -cp entry, makes a backup, creates the folder and stores
 * the result. Each store first updates Info.plist and the icons, then rewrites the script.
 */
package com.zendanix.edge.prov3.client.p2.jvm.mac;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov3.client.p2.jvm.ClasspathArgument;
import com.zendanix.edge.prov3.client.p2.jvm.CommentIniFileEntry;
import com.zendanix.edge.prov3.client.p2.jvm.IniFileEntry;
import com.zendanix.edge.prov3.client.p2.jvm.IniFileEntryFactory;
import com.zendanix.edge.prov3.client.p2.jvm.JvmArgument;
import com.zendanix.edge.prov3.client.p2.jvm.MemoryArgument;
import com.zendanix.edge.prov3.client.p2.jvm.OS;
import com.zendanix.edge.prov3.client.p2.jvm.ProgArument;
import com.zendanix.edge.prov3.client.p2.jvm.StartupFileLoader;
import com.zendanix.edge.prov3.client.p2.jvm.UnmodifiableArgument;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Specific StartupFileLoader for MAC application launcher files.
 *
 */
public class MacFileLoader extends StartupFileLoader {
	
	/**
	 * Classpath suffix with a wildcard under the ext folder relative to $BASEDIR, with a leading
	 * colon so it can be joined to an existing classpath.
	 */
	public static final String EXT_CLASSPATH_MAC = ":$BASEDIR/../" + EXT_FOLDER + "/*";

	private MacPlistFileUpdater macPlistFileUpdater;
	private MacIconUpdater macIconUpdater;

	public MacFileLoader(String path, ILoggerService logger, MacPlistFileUpdater macPlistFileUpdater, MacIconUpdater macIconUpdater) {
		super(path, logger);
		this.macPlistFileUpdater = macPlistFileUpdater;
		this.macIconUpdater = macIconUpdater;
	}

	@Override
	protected List<IniFileEntry> processLine(String line) {
		// Strips the trailing continuation backslash, so "-Xmx2g \" is parsed as "-Xmx2g".
		String trimmedLine = normalizeValue(line.trim()).trim();
		
		// A line holding only the continuation backslash produces no entry.
		if (trimmedLine.equals("\\")) {			
			return Collections.emptyList();	 // For multi line args we take option line, skip \ 		
		}
		// The "-" check is needed because isEmptyLineOrComment also matches flags without "=";
		// comments keep the untrimmed line so they are written back as they were.
		if (isEmptyLineOrComment(trimmedLine) && !trimmedLine.startsWith("-")) {			
			return Collections.singletonList(new CommentIniFileEntry(line));						
		}
		
		if (trimmedLine.startsWith(ProgArument.PREFIX)) {
			if (trimmedLine.contains("=")) {
				String[] splitedLine = trimmedLine.split("=");				
				// For --add-opens=java.base/java.lang=ALL-UNNAMED the split gives three parts, so
				// the key becomes "-add-opens=java.base/java.lang" and the value "ALL-UNNAMED".
				if (splitedLine.length == 3 && (trimmedLine.startsWith("--add-opens") || trimmedLine.startsWith("--add-exports"))) {
					String key = splitedLine[0].substring(1) + "=" + splitedLine[1];
					String value = normalizeValue(splitedLine[2]);
					return Collections.singletonList(new JvmArgument(key, value, OS.MACOSX));
				} else {
					// For --name=val the key is "name" and the value "val".
					String key = splitedLine[0].substring(2); // remove "--"
					String value = splitedLine[1];		
					value = normalizeValue(value);
					return Collections.singletonList(new ProgArument(key, value));
				}
			} else {
				return Collections.singletonList(new CommentIniFileEntry(trimmedLine)); // unknown
			}			
		}
		
		if (trimmedLine.startsWith("-")) {
			IniFileEntry entry;
			
			if (trimmedLine.startsWith("-XX:")) {
				entry = IniFileEntryFactory.buildEntryFromIniFileLine("vmarg.", trimmedLine, OS.MACOSX);
			} else if (trimmedLine.contains("=")) {							
				// A limit of 2 splits only at the first "=", so for -Dx=a=b the key is "Dx" and
				// the value "a=b".
				String[] splitedLine = trimmedLine.split("=", 2);						
				String key = splitedLine[0].substring(1); // remove "-"
				// The value keeps any further "=" characters.
				String value = splitedLine[1];
				value = normalizeValue(value);
				entry = new JvmArgument(key, value, OS.MACOSX);
			} else { 
				String fullProp = normalizeValue(trimmedLine.substring(1)); // remove "-"
				// For Xmx2g the key is the first three characters "Xmx" and the value "2g".
				if (fullProp.startsWith("Xms") || fullProp.startsWith("Xmx")) {
					String key = fullProp.substring(0, 3);
					String value = fullProp.substring(3);
					entry = new MemoryArgument(key, value, OS.MACOSX, false);
				} else if (trimmedLine.startsWith("-cp")) {
					entry = new ClasspathArgument(trimmedLine, OS.MACOSX);
				} else {
					entry = new UnmodifiableArgument(normalizeValue(fullProp), "", OS.MACOSX);
				}
			}
			return Collections.singletonList(entry);			
			
		} else if (trimmedLine.contains("=")) { 
			// Xdock:icon=../Resources/W_Favicon.icns  \ 
			return Collections.singletonList(new CommentIniFileEntry(trimmedLine));
		}
		return Collections.emptyList();	
	}
	
	/**
	 * Removes one trailing backslash and any whitespace before it; other values are returned
	 * unchanged.
	 */
	protected String normalizeValue(String value) {
		if (value.endsWith("\\")) {
			value = value.substring(0, value.length() - 1).trim();
		}
		return value;
	}
	
	@Override
	protected List<String> serializeEntries(List<IniFileEntry> startupProperties) {
		List<String> result = new LinkedList<>();
		int i = 0;
		for (IniFileEntry entry : startupProperties) {
			result.add(entry.asString(i));
			
		}
		return result;
	}
	
	@Override
	public int addExtPathToClasspath() throws IOException {
		int index = -1;
		// Rereads the file, so changes that were not stored are not included.
		List<IniFileEntry> properties = getPropsFromFile();
		int i;
		for (i = 0; i < properties.size(); i++) {
			if (properties.get(i) instanceof ClasspathArgument) { 
				ClasspathArgument classpathArg = (ClasspathArgument) properties.get(i);
				if (classpathArg.value.startsWith("-cp")) { 
					// now we know where it was
					if (!classpathArg.value.endsWith(EXT_CLASSPATH_MAC + "\"")) {
						StringBuilder sb = new StringBuilder(classpathArg.value);
						sb.insert(classpathArg.value.length() - 1, EXT_CLASSPATH_MAC);
						properties.remove(i);
						properties.add(i, new ClasspathArgument(sb.toString(), OS.MACOSX));
						index = i;
					} // else already added 
					break;
				}
			}
		}
		if (index > 0) {
			Path backupFile = backupFile(logger);
			// The backup sits next to the script, so its grandparent folder is where EXT_FOLDER is
			// resolved.
			createExtFolder(backupFile.getParent().getParent().resolve(EXT_FOLDER));
			storeNewProps(properties, logger);			
		}		
		return index;
	}
	
	@Override
	public void storeNewProps(List<IniFileEntry> startupProperties, ILoggerService logger) throws IOException {
		// Info.plist and the icon are updated before the script is rewritten, from the same entry
		// list.
		macPlistFileUpdater.update(startupProperties);
		macIconUpdater.update(startupProperties);
		super.storeNewProps(startupProperties, logger);
	}
}
