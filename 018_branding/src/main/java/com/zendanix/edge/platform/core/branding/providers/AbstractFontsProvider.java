/*
 * Builds a JFace font registry from a properties stream that a subclass supplies. Each value is
 * parsed into one FontData and registered under the trimmed key. getFontDescriptor calls
 * initialize on first use, and initialize does nothing once the registry exists. buildVariants is
 * a separate helper that produces locale- and OS-suffixed resource paths a subclass can use to
 * find its properties file.
 */
package com.zendanix.edge.platform.core.branding.providers;

import com.zendanix.edge.platform.core.branding.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.misc.Policy;

public abstract class AbstractFontsProvider implements IFontsProvider {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	
	private FontRegistry fontRegistry;

	public FontDescriptor getFontDescriptor(String id) {
		if (this.fontRegistry == null) {
			initialize();
		}
		
		return this.fontRegistry.getDescriptor(id);
	}
	
	public void initialize() {
		if (this.fontRegistry != null) {
			return;
		}

		Display display = null;
		// When the workbench SWT debug flags are set, a new Display is created with resource
		// tracking or debug enabled. Otherwise the shared default display backs the registry.
		if (Policy.DEBUG_SWT_GRAPHICS || Policy.DEBUG_SWT_DEBUG) {
			DeviceData data = new DeviceData();
			if (Policy.DEBUG_SWT_GRAPHICS) {
			    data.tracking = true;
			}
			if (Policy.DEBUG_SWT_DEBUG) {
			    data.debug = true;
			}
			display = new Display(data);
		} else {
			display = Display.getDefault();
		}

		// The registry is assigned before reading, so a logged IOException leaves it partly filled
		// or empty, and later calls will not retry.
		this.fontRegistry = new FontRegistry(display);
		InputStream fontsIs = null;

		try {
			fontsIs = getPropertiesInputStream();

			Properties fontsProperties = new Properties();
			fontsProperties.load(fontsIs);
			Iterator<Map.Entry<Object, Object>> iterator = fontsProperties
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<Object, Object> entry = iterator.next();

				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				// The trimmed value uses the JFace string form of a font, name-style-height, as in
				// "Arial-bold-10".
				FontData[] data = new FontData[] { StringConverter.asFontData(value.trim()) };

				this.fontRegistry.put(key.trim(), data);
			}

		} catch (IOException ioe) {
			logger.severe("Problem while reading branding information", ioe);
		} finally {
			try {
				if (fontsIs != null) {
					fontsIs.close();
				}
			} catch (IOException ioe) {
				logger.severe("Problem while close stream!", ioe);
			}
		}
	}

	protected abstract InputStream getPropertiesInputStream();
	
	/**
	 * Build and return a list of strings comprised of a list of extensions that one may
	 * use for localized properties. This is a helper for properties file retrieval.
	 */
	protected String[] buildVariants(String root, String extension) {
		String[] nlSuffixes = null;
		if (nlSuffixes == null) {
			// Example: locale "en_US", extension ".properties" on a Mac gives suffixes in the
			// order "_en_US.properties.mac", "_en_US.properties", "_en.properties.mac",
			// "_en.properties", ".properties.mac" and ".properties", most specific first.
			String nl = Locale.getDefault().toString();
			//build list of suffixes for loading resource bundles
			List<String> result = new ArrayList<String>(4);
			String osExt = getOSExtension();
			String suffix;
			while (true) {
				suffix = "_" + nl + extension;
				if (osExt != null)
					result.add(suffix + "." + osExt);
				result.add(suffix);
				// Drops the last "_" segment ("en_US" becomes "en"). The loop ends once no
				// separator is left, after the language-only suffix has been added.
				int lastSeparator = nl.lastIndexOf('_');
				if (lastSeparator == -1)
					break;
				nl = nl.substring(0, lastSeparator);
			}
			if (osExt != null)
				result.add(extension + "." + osExt);
			result.add(extension);
			nlSuffixes = result.toArray(new String[result.size()]);
		}
		//convert the root to a search path and build all paths that could be used when doing resource lookup
		root = root.replace('.', '/');
		// Dots in root become slashes, so root "a.b" with the first suffix above yields
		// "a/b_en_US.properties.mac".
		String[] variants = new String[nlSuffixes.length];
		for (int i = 0; i < variants.length; i++)
			variants[i] = root + nlSuffixes[i];
		return variants;
	}

	/**
	 * Returns "mac" only on macOS and null elsewhere, and null means no OS-specific variants are
	 * added.
	 */
	private String getOSExtension() {
		//append OS if necessary
		String result = null;
		if (Util.isMac())
			result = "mac"; //$NON-NLS-1$

		return result;
	}
}
