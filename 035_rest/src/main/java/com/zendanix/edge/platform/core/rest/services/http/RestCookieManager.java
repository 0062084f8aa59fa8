/*
 * Cookie manager that installs itself as the JVM's default cookie handler and can move every
 * cookie out of the store and later put it back. forgetCookies moves the cookies into
 * asideCookies, together with the URI each was stored under. restoreCookies then adds back each
 * one that has not expired and was not replaced in the meantime. Both methods are synchronized so
 * the two steps cannot overlap on the shared list.
 */
package com.zendanix.edge.platform.core.rest.services.http;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The RestCookieManager class keeps the cookies of all HTTP connections in the JVM and allows to
 * put them aside for a while (e.g. during a sign-in) and to bring them back afterwards.
 */
public class RestCookieManager extends CookieManager {

	/**
	 * Cookies put aside by forgetCookies, each with the URI it was stored for (null when none).
	 */
	private List<Map.Entry<URI, HttpCookie>> asideCookies = new ArrayList<>();

	public RestCookieManager() {
		// The default is JVM-wide, so the most recently constructed instance replaces any earlier
		// one; HttpURLConnection stores and sends cookies through it.
		CookieHandler.setDefault(this); // set this instance as a default cookie handler
	}

	/**
	 * Puts the current cookies aside and empties the store. Cookies put aside by an earlier call
	 * are dropped.
	 */
	public synchronized void forgetCookies() {
		CookieStore store = getCookieStore();
		List<Map.Entry<URI, HttpCookie>> cookies = new ArrayList<>();
		// Collects the cookies already found through a URI, so the second loop keeps only cookies
		// that belong to no URI and does not add the others twice.
		List<HttpCookie> withUri = new ArrayList<>();
		for (URI uri : store.getURIs()) {
			// the https form also returns the secure cookies stored for the host
			for (HttpCookie cookie : store.get(URI.create("https://" + uri.getHost()))) {
				cookies.add(new SimpleEntry<>(uri, cookie));
				withUri.add(cookie);
			}
		}
		for (HttpCookie cookie : store.getCookies()) {
			// HttpCookie.equals compares name, domain and path, not value.
			if (!withUri.contains(cookie)) {
				cookies.add(new SimpleEntry<>(null, cookie));
			}
		}
		// Replacing the list, not adding to it, is what drops an earlier aside set that was never
		// restored.
		asideCookies = cookies;
		store.removeAll();
	}

	/**
	 * Puts the cookies set aside by forgetCookies back into the store. A cookie received since
	 * then (same name, domain and path) is kept instead of the old one.
	 */
	public synchronized void restoreCookies() {
		CookieStore store = getCookieStore();
		// Snapshot taken before any add, so a cookie received since forgetCookies wins. In
		// RestServiceTest, SESSION=new is in the store, so SESSION=old (same name, domain, path)
		// is skipped while PREF=1 is added back.
		List<HttpCookie> current = store.getCookies();
		for (Map.Entry<URI, HttpCookie> entry : asideCookies) {
			if (!current.contains(entry.getValue()) && !entry.getValue().hasExpired()) {
				// A null key adds the cookie without a URI, as it was found by the second loop of
				// forgetCookies.
				store.add(entry.getKey(), entry.getValue());
			}
		}
		// Emptied so that a second restore without a new forget adds nothing.
		asideCookies = new ArrayList<>();
	}
}
