/*
 * Holds the title and title-bar icon URL for a popup window; when only a title is given, the icon
 * defaults to a resource in this bundle.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium.popup;

import com.zendanix.edge.platform.optional.jxbrowser.Activator;

import java.net.URL;
import java.util.Objects;

public class CustomPopupParams {

	private static final String DEFAULT_ICON_PATH = "icon_16.png";

	private String title;
	private URL image;

	public CustomPopupParams(String title, URL image) {
		this.title = title;
		this.image = image;
	}

	public CustomPopupParams(String title) {
		// The URL is null when the bundle has no such resource, and callers then skip setting an
		// icon.
		this(title, getDefaultImage());
	}

	private static URL getDefaultImage() {
		return Activator.getDefault().getBundle().getResource(DEFAULT_ICON_PATH);
	}

	public String getTitle() {
		// A null title is returned as an empty string, so shell.setText always gets a non-null
		// value.
		return Objects.nonNull(this.title) ? this.title : "";
	}

	public URL getImage() {
		return image;
	}

	@Override
	public String toString() {
		return "CustomPopupParams [title=" + title + ", image=" + image + "]";
	}
}
