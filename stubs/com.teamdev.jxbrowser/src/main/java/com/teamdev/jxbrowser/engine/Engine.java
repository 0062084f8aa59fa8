/*
 * Stand-in for Engine of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.proxy.Proxy;
import com.teamdev.jxbrowser.permission.Permissions;
import com.teamdev.jxbrowser.spellcheck.SpellChecker;
import com.teamdev.jxbrowser.zoom.ZoomLevels;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An engine in this JVM: no native process is started. Browsers made by {@link #newBrowser()} are
 * closed with it.
 */
public final class Engine {

    private final EngineOptions options;
    private final Network network = new Network();
    private final Permissions permissions = new Permissions();
    private final Profiles profiles = new Profiles();
    private final SpellChecker spellChecker = new SpellChecker();
    private final Proxy proxy = new Proxy();
    private final ZoomLevels zoomLevels = new ZoomLevels();
    private final List<Browser> browsers = new CopyOnWriteArrayList<>();

    private Engine(EngineOptions options) {
        this.options = options;
    }

    public static Engine newInstance(EngineOptions options) {
        return new Engine(options);
    }

    public Browser newBrowser() {
        Browser browser = new Browser(this);
        browsers.add(browser);
        return browser;
    }

    public void close() {
        // After close this stub still makes browsers and hands out its services, while the real
        // engine refuses calls once it is closed.
        browsers.forEach(Browser::close);
        browsers.clear();
    }

    public Permissions permissions() {
        return permissions;
    }

    public Profiles profiles() {
        return profiles;
    }

    public SpellChecker spellChecker() {
        return spellChecker;
    }

    public Proxy proxy() {
        return proxy;
    }

    public Network network() {
        return network;
    }

    public CookieStore cookieStore() {
        return profiles.defaultProfile().cookieStore();
    }

    public ZoomLevels zoomLevels() {
        return zoomLevels;
    }

    /**
     * Stand-in plumbing: the options this engine was created with.
     */
    public EngineOptions options() {
        return options;
    }
}
