/*
 * Loads localized strings into the public static String fields of Messages classes and wraps
 * Eclipse NLS for binding arguments. initializeMessages reads the files for the default locale's
 * suffix chain, least specific first, into one Properties, so more specific keys override, then
 * writes each eligible field. The chain is cached in a volatile field until clearLocalSuffixes, so
 * after a locale change that call must come before re-initialising. Warnings go to the logger
 * service only while the nls Activator runs.
 */
package com.zendanix.edge.platform.core.nls;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.nls.internal.Activator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;

/**
 * Base class of the {@code Messages} classes. {@link #initializeMessages(String, Class)} fills the
 * public static non-final String fields of a class from the properties file
 * {@code <baseName>[_<lang>[_<COUNTRY>]].properties} found in that class's package; the most
 * specific file for the default locale wins per key. A key without a value gets the text
 * {@code !<key>!}.
 */
public class EdgeNLS {

	private static final String MISSING_MARKER = "!"; //$NON-NLS-1$
	private static final String EXTENSION = ".properties"; //$NON-NLS-1$

	/** Locale suffixes, most specific first; null until first needed or after clearLocalSuffixes. */
	private static volatile String[] localSuffixes;

	public EdgeNLS() {
		super();
	}

	public static String bind(String message, Object binding) {
		return NLS.bind(message, binding);
	}

	public static String bind(String message, Object[] bindings) {
		return NLS.bind(message, bindings);
	}

	/**
	 * Drops the cached locale suffixes, so the next initialisation uses the current default locale.
	 */
	public static void clearLocalSuffixes() {
		localSuffixes = null;
	}

	/**
	 * Returns the value of the message field {@code key} of {@code clazz}, or {@code !<key>!} when
	 * the class has no such message.
	 */
	public static String getString(String key, Class<? extends EdgeNLS> clazz) {
		try {
			// getField sees only public fields, inherited ones included, and get(null) reads
			// statics. A null key, an unknown name or an instance field throws and ends as the
			// missing marker.
			Object value = clazz.getField(key).get(null);
			if (value instanceof String) {
				return (String) value;
			}
		} catch (Exception e) {
			// no such field (or no key): reported as missing below
		}
		return missing(key);
	}

	public static boolean isPropertyKeyMissing(String value) {
		return value == null || value.startsWith(MISSING_MARKER);
	}

	public static void initializeMessages(String baseName, Class<?> clazz) {
		Properties properties = new Properties();
		String[] suffixes = getLocalSuffixes();
		// least specific first, so that more specific files override
		for (int i = suffixes.length - 1; i >= 0; i--) {
			String name = baseName + suffixes[i] + EXTENSION;
			// A relative name resolves in clazz's package. A missing file gives null and is
			// skipped, while a read error is logged and the remaining files still load.
			try (InputStream in = clazz.getResourceAsStream(name)) {
				if (in != null) {
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				log("Could not read " + name + " for " + clazz.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Only the class's own fields, not inherited ones, are filled; a refused write is logged
		// and the loop goes on.
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
					|| field.getType() != String.class) {
				continue;
			}
			String value = properties.getProperty(field.getName());
			if (value == null) {
				value = missing(field.getName());
				log("Missing message " + field.getName() + " in " + clazz.getName(), null); //$NON-NLS-1$ //$NON-NLS-2$
			}
			try {
				field.set(null, value);
			} catch (IllegalAccessException e) {
				log("Could not set message " + field.getName(), e); //$NON-NLS-1$
			}
		}
	}

	private static String[] getLocalSuffixes() {
		String[] suffixes = localSuffixes;
		if (suffixes == null) {
			// as NLS: "_en_US", "_en", ""
			List<String> result = new ArrayList<String>(4);
			String nl = Locale.getDefault().toString();
			// For en_US the loop adds "_en_US", then cuts at the last underscore and adds "_en",
			// and the empty suffix follows. The root locale skips the loop and gives only "".
			while (nl.length() > 0) {
				result.add('_' + nl);
				int lastSeparator = nl.lastIndexOf('_');
				nl = lastSeparator == -1 ? "" : nl.substring(0, lastSeparator); //$NON-NLS-1$
			}
			result.add(""); //$NON-NLS-1$
			suffixes = result.toArray(new String[result.size()]);
			// Threads racing here may each build and publish an equal array; the volatile write
			// makes a complete array visible.
			localSuffixes = suffixes;
		}
		return suffixes;
	}

	private static String missing(String key) {
		return MISSING_MARKER + key + MISSING_MARKER;
	}

	private static void log(String message, Throwable t) {
		Activator activator = Activator.getDefault();
		ILoggerService logger = activator == null ? null : activator.getLoggerService();
		// Nothing is logged before the activator starts or while it lacks a logger, so use outside
		// OSGi stays silent.
		if (logger != null && t != null) {
			logger.warning(message, t);
		} else if (logger != null) {
			logger.warning(message);
		}
	}
}
