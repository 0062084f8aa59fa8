/*
 * Loads a java.util.Properties from a file path, creating the file and its parent directories when
 * absent, and writes it back through store. A static map keyed by File is shared by all instances
 * and caches a copy of each loaded file's entries. Later storages for the same path therefore read
 * from memory instead of the file. store drops that path's cache entry, while storeAndKeepCache
 * leaves it. The static logger may be null here, and a storage counts as valid only while its
 * location is non-null.
 */
package com.zendanix.edge.platform.core.rest.prefs;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.Activator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class PropertiesFileStorage {
	static {
		if (Activator.getDefault() != null) {
			logger = Activator.getDefault().getLoggerService();
		}
		cachedProperties = new HashMap<File, Map<Object, Object>>();
	}

	protected static ILoggerService logger;
	private static Map<File, Map<Object, Object>> cachedProperties;

	private File location;
	protected Properties properties = new Properties();

	public PropertiesFileStorage(String locationString) {
		this(locationString, true);
	}

	public PropertiesFileStorage(String locationString, boolean cacheEmptyProperties) {
		// This class may be initialized before the bundle's Activator has started (the order bundles
		// start in): the logger is then taken by the first storage made once it has.
		if (logger == null && Activator.getDefault() != null) {
			logger = Activator.getDefault().getLoggerService();
		}
		if (locationString != null && !locationString.equals("")) {
			this.location = new File(locationString);
			// On a cache hit the cached entries are copied into this instance's own properties, so
			// later edits to properties leave the cached map unchanged.
			if (cachedProperties.containsKey(this.location)) {
				if (logger != null) {
					logger.fine("Loading properties from cache: " + locationString);
				}
				Map<Object, Object> cachedPropertiesMap = cachedProperties.get(this.location).entrySet().stream()
						.collect(Collectors.toMap(e -> (Object) e.getKey(), e -> (Object) e.getValue()));
				properties.putAll(cachedPropertiesMap);
			} else {
				if (logger != null) {
					logger.info("Loading properties from file: " + locationString);
				}
				InputStream inputStream = null;
				try {
					// Creating the file first means a fresh path loads as empty properties instead
					// of failing on a missing file.
					createLocationIfNeeded(this.location);
					inputStream = new FileInputStream(this.location);
					properties.load(inputStream);
					// With cacheEmptyProperties false, an empty file is not cached, so the next
					// storage for that path reads the file again instead of reusing an empty map.
					if (properties.isEmpty() && !cacheEmptyProperties) {
						if (logger != null) {
							logger.info("Not caching empty properties");
						}
					} else {
						if (logger != null) {
							logger.info("Caching properties of size equal to " + properties.size());
						}
						Map<Object, Object> propertiesMap = properties.entrySet().stream()
								.collect(Collectors.toMap(e -> (Object) e.getKey(), e -> (Object) e.getValue()));
						cachedProperties.put(this.location, propertiesMap);
					}
				} catch (IOException e) {
					// Any I/O failure, including one while creating the file, nulls location. That
					// makes isValid false, so a later store only logs a warning.
					this.location = null;
					if (logger != null) {
						logger.severe("Problem while retrieving properties from file " + locationString, e);
					}
				} finally {
					close(inputStream);
				}
			}
		} else {
			if (logger != null) {
				logger.warning("Location string is not valid: " + locationString);
			}
		}
	}

	/**
	 * If the directories or the file cannot be made, the FileInputStream or FileOutputStream
	 * opened afterwards throws the IOException that the callers handle.
	 */
	private static void createLocationIfNeeded(File location) throws IOException {
		if (!location.exists()) {
			File parent = location.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			location.createNewFile();
		}
	}

	public boolean isValid() {
		return (location != null);
	}

	public Properties getProperties() {
		return properties;
	}

	public File getLocation() {
		return location;
	}

	/**
	 * With clearCache true, this path's cache entry is removed after writing, so the next storage
	 * for the path rereads the file. With false, the older cached map is kept and may then differ
	 * from the written file.
	 */
	private void store(boolean clearCache) {
		if (isValid()) {
			OutputStream outputStream = null;
			try {
				createLocationIfNeeded(this.location);
				outputStream = new FileOutputStream(this.location);
				// The header comment written into the file names the runtime class, which is the
				// subclass name when a subclass does the storing.
				properties.store(outputStream, this.getClass().getName() + " updated this file");
				if (clearCache) {
					logger.fine("Clearing properties from cache: " + this.location);
					cachedProperties.remove(this.location);
				}
			} catch (IOException e) {
				logger.warning("Failed to overwrite data in properties file " + this.location, e);
			} finally {
				close(outputStream);
			}
		} else {
			logger.warning("Storage is not valid, can't store properties.");
		}
	}

	public void store() {
		store(true);
	}

	public void storeAndKeepCache() {
		store(false);
	}

	private void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				logger.warning("Could not close stream " + closeable, e);
			}
		}
	}

}
