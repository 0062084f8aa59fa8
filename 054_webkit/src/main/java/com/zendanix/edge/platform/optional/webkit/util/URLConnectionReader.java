/*
 * Opens the URL's connection, reads all of its bytes and decodes them as UTF-8, whatever charset
 * the server declares.
 */
package com.zendanix.edge.platform.optional.webkit.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads what a URL points to as UTF-8 text.
 */
public class URLConnectionReader {

	/**
	 * @param url the URL to read
	 * @return the whole content
	 */
	public String getText(URL url) {
		try (InputStream in = url.openConnection().getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// I/O failures become unchecked exceptions that carry the URL in their message.
			throw new UncheckedIOException("Cannot read " + url, e);
		}
	}
}
