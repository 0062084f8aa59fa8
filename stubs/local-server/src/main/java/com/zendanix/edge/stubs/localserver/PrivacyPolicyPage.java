/*
 * Local stand-in for the privacy-policy page that 001_app's Help > Privacy Policy and the
 * privacy-policy notice's "more" link open (the link 001's messages name): a plain HTML page.
 */
package com.zendanix.edge.stubs.localserver;

import java.nio.charset.StandardCharsets;

/**
 * GET /privacy-policy.
 */
final class PrivacyPolicyPage {

	static final String TITLE = "Privacy Policy";

	private PrivacyPolicyPage() {
	}

	static Reply page() {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + TITLE + "</title></head>\n"
				+ "<body><h1>" + TITLE + "</h1>\n"
				+ "<p>This page stands in for the privacy policy of the application's services. The application"
				+ " shows a notice when a web application leaves the service's domains for a site with its own"
				+ " privacy policy.</p>\n</body></html>\n";
		return Reply.bytes(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8))
				.note("privacy policy");
	}
}
