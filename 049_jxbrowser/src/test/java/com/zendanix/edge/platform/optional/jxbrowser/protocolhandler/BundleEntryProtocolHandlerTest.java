/*
 * Tests the bundleentry handler through ProtocolHandlerWrapper, using hand-made JxBrowser request
 * parameters, and also tests the suffix helper and the built mime.types.properties file. The
 * wrapper gets a job factory that only constructs a UrlRequestJob from the given options, so the
 * test can read back the status, headers and body the handler chose.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The bundleentry: scheme as the browsers register it: the handler answers through the wrapper,
 * and content types come from mime.types.properties by lower-cased file suffix.
 */
class BundleEntryProtocolHandlerTest {

	private static final ILoggerService LOGGER = OsgiTestSupport.noop(ILoggerService.class);

	@Test
	void entryThatCannotBeReadIsAnswered500WithEmptyBody() {
		ProtocolHandlerWrapper handler = new ProtocolHandlerWrapper(new BundleEntryProtocolHandler(LOGGER));

		UrlRequestJob job = handler.onRequest(new InterceptUrlRequestCallback.Params() {
			@Override
			public UrlRequest urlRequest() {
				// The entry behind this URL cannot be read here, so the handler takes its failure
				// path.
				return new UrlRequest("bundleentry://1.fwk2/web/missing%20page.html?lang=en"); //$NON-NLS-1$
			}

			@Override
			public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options) {
				return new UrlRequestJob(options);
			}
		});

		// A failed read gives status 500 with no headers, not even a content type, and with the
		// empty body that ProtocolResponse starts with.
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, job.options().status());
		assertTrue(job.options().headers().isEmpty());
		assertEquals(0, job.data().length);
	}

	@Test
	void suffixIsTheTextAfterTheLastDot() {
		// Only the text after the last dot counts, and its case is kept: the dot in a.b earlier in
		// the path is ignored, and JS stays upper case.
		assertEquals("JS", BundleEntryProtocolHandler.getResourceSuffix("bundleentry://1.fwk2/a.b/app.JS")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", BundleEntryProtocolHandler.getResourceSuffix("/web/file.")); //$NON-NLS-1$ //$NON-NLS-2$
		// A trailing dot gives an empty suffix, but a path with no dot at all comes back whole, so
		// callers get the full path as the suffix.
		assertEquals("/web/README", BundleEntryProtocolHandler.getResourceSuffix("/web/README")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void mimeTypesFileHasLowerCaseKeysForPageResources() throws Exception {
		Properties types = new Properties();
		// Reads the file as copied into target/classes, so the resources must be built before this
		// test runs.
		try (InputStream in = new FileInputStream("target/classes/mime.types.properties")) { //$NON-NLS-1$
			types.load(in);
		}

		// MimeTypes lower-cases every lookup, so an upper-case key could never be found.
		types.stringPropertyNames().forEach(key -> assertEquals(key.toLowerCase(), key));
		assertEquals("text/html", types.getProperty("html")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("text/css", types.getProperty("css")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("text/javascript", types.getProperty("js")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("image/png", types.getProperty("png")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
