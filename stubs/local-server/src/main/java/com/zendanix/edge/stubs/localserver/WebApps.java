/*
 * Local stand-in for the web servers that host the red apps' web pages (the pages the program's
 * embedded browsers show): serves the pages under the server's webapps/ data folder.
 */
package com.zendanix.edge.stubs.localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * {@code /webapps/<app>/<file>}: the file of that app from the data folder, as HTML, script or
 * style by its name.
 */
final class WebApps {

	Reply page(Request request, List<String> path) {
		String name = "webapps/" + String.join("/", path);
		if (path.size() < 2 || path.contains("..")) {
			return Reply.notFound(request.path);
		}
		try (InputStream in = WebApps.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				return Reply.notFound(request.path);
			}
			String type = name.endsWith(".js") ? "text/javascript" : name.endsWith(".css") ? "text/css" : "text/html";
			return Reply.text(200, type, new String(in.readAllBytes(), StandardCharsets.UTF_8)).note(name);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
