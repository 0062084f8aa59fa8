/*
 * Reads plugin ids and versions from the newest gzip profile file in a directory. parsePlugins
 * asks getLatestProfileTimestamp for the file, scans its lines for unit tags with a regex, and
 * keeps only the units that isPlugin accepts. A null directory, a missing file and a read error
 * each return an empty list and are only logged.
 */
package com.zendanix.edge.prov2.client.launcher.util.parsers.profile;

import com.zendanix.edge.prov2.client.launcher.util.ProfileFileFilter;
import com.zendanix.edge.prov2.client.launcher.util.SecurePathValidator;
import com.zendanix.edge.prov2.client.launcher.util.parsers.profile.bean.Unit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProfileGzUnitsParser {
	
	private static Logger logger = LogManager.getLogger(ProfileGzUnitsParser.class);

	public List<Unit> parsePlugins(String profileDir) {

		List<Unit> plugins = new LinkedList<Unit>();

		if (profileDir == null) {
			logger.warn("passed profileDir argument is null, returning empty set of parsed plugins");
			return plugins;
		}

		File latestProfileTimestamp = getLatestProfileTimestamp(profileDir);
		
		logger.debug("latestProfileTimestamp: " + latestProfileTimestamp);
		
		if (latestProfileTimestamp == null) {
			logger.warn("latestProfileTimestamp is null, returning empty set of parsed plugins");
			return plugins;
		}
		
		// The regex needs single quotes, with id before version, so <unit id='org.foo'
		// version='1.2.3' singleton='true'> gives id org.foo and version 1.2.3; any further
		// attributes are skipped.
		String regex =  "<unit\\s+id='([^']+)' version='([^']+)'(?:\\s+[^>]*?)?>";
		Pattern pattern = Pattern.compile(regex);
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(latestProfileTimestamp.getPath()))))) {
			List<Unit> units = new ArrayList<Unit>();
		    String line;
		    while ((line = reader.readLine()) != null) {
		    	String unit = line.trim();
		    	// Lines are trimmed and checked one by one, so only unit tags that begin a line
		    	// and fit on it are read.
		    	if (unit.startsWith("<unit ")) {
		    		Matcher matcher = pattern.matcher(unit);
		    		if (matcher.find()) {
		    			units.add(new Unit().withId(matcher.group(1)).withVersion(matcher.group(2)));
		    		}
		    	}
		    }
			// plugins is replaced only after the whole file is read, so a read error midway leaves
			// the empty list, not a partial one.
			plugins = units.stream().filter(unit -> isPlugin(unit)).collect(Collectors.toList());
		} catch (FileNotFoundException e) {
			logger.warn("FileNotFoundException while parsing: " + latestProfileTimestamp);
		}
		catch (IOException e) {
			logger.warn("IOException while parsing: " + latestProfileTimestamp);
		}

		return plugins;
	}

	/**
	 * Rejects tooling and JRE units, feature groups and feature jars, and a fixed set of product
	 * and launcher argument ids; all other ids count as plugins.
	 */
	private boolean isPlugin(Unit unit) {
		String id = unit.getId();
		if (id.startsWith("tooling") ||
			id.startsWith("a.jre.javase") ||
			id.startsWith("com.oracle.java.jre") ||
			id.startsWith("net.adoptopenjdk.java.jre") ||
			id.startsWith("net.adoptium.java.jre") ||
			id.equals("osgi.bundles") ||
			id.equals("com.zendanix.edge.app.blueprint") ||
			id.equals("com.zendanix.edge.app.product") ||
			id.equals("com.zendanix.edge.prov2.client.launcher.args.jxbrowser.ipc.external") ||
			id.equals("com.zendanix.edge.prov2.client.launcher.args.xmx") ||
			id.endsWith(".feature.feature.group") ||
			id.endsWith(".feature.feature.jar")) {
			return false;
		}
		return true;
	}

	private File getLatestProfileTimestamp(String profileDir) {
		File profileDirFile = SecurePathValidator.normalizeToPath(profileDir).toFile();
		
		File[] listFiles = profileDirFile.listFiles(getProfileFileFilter());
		// listFiles returns null when the directory is missing or unreadable
		if (listFiles == null) {
			return null;
		}
		// Picks the file whose name sorts last by String.compareTo, which compares names character
		// by character; with no matching files it stays null.
		File latest = null;
		for (File file : listFiles) {
			if (latest == null) {
				latest = file;
				continue;
			}
			if (latest.getName().compareTo(file.getName()) < 0) {
				latest = file;
			}
		}
		return latest;
	}
	
	private FilenameFilter getProfileFileFilter() {
		return new ProfileFileFilter();
	}
	
}
