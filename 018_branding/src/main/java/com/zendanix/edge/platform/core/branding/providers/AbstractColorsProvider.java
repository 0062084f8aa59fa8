/*
 * Builds a JFace color registry from a properties stream that a subclass supplies, where each
 * entry maps an id to an "r, g, b" string. getColorDescriptor calls initialize on first use.
 * initialize parses each value with parseRGBColor and registers it under the trimmed key, then
 * closes the stream. The registry is tied to the calling thread's current display.
 */
package com.zendanix.edge.platform.core.branding.providers;

import com.zendanix.edge.platform.core.branding.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractColorsProvider implements IColorsProvider {
	
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	
	private ColorRegistry colorRegistry;
	
	public ColorDescriptor getColorDescriptor(String id) {
		if (this.colorRegistry == null) {
			this.initialize();
		}
		
		return this.colorRegistry.getColorDescriptor(id);
	}
	
	public void initialize() {
		// The registry is assigned before the stream is read, so after a logged IOException it
		// stays partly filled or empty and is not reloaded.
		if (this.colorRegistry != null) {
			return;
		}

		this.colorRegistry = new ColorRegistry(Display.getCurrent());
		InputStream colorsIs = null;

		try {
			colorsIs = getPropertiesInputStream();

			Properties fontsProperties = new Properties();
			fontsProperties.load(colorsIs);
			Iterator<Map.Entry<Object, Object>> iterator = fontsProperties
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<Object, Object> entry = iterator.next();

				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				RGB rgb = parseRGBColor(value);

				this.colorRegistry.put(key.trim(), rgb);
			}

		} catch (IOException ioe) {
			logger.severe("Problem while reading branding information", ioe);
		} finally {
			try {
				if (colorsIs != null) {
					colorsIs.close();
				}
			} catch (IOException ioe) {
				logger.severe("Problem while close stream!", ioe);
			}
		}
	}
	
	protected abstract InputStream getPropertiesInputStream();

	protected RGB parseRGBColor(String value) {
		try {
			// Commas, spaces and tabs all separate tokens, so "255, 128,0" gives RGB(255,128,0)
			// and any tokens after the third are ignored. Fewer than three tokens falls back to
			// black.
			StringTokenizer st = new StringTokenizer(value, ", \t");
			int red = Integer.valueOf(st.nextToken());
			int green = Integer.valueOf(st.nextToken());
			int blue = Integer.valueOf(st.nextToken());
			return new RGB(red, green, blue);
		} catch (NoSuchElementException e) {
			return new RGB(0, 0, 0);
		}

	}

}
