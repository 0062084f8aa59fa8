/*
 * Stand-in for Browser of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.Profile;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.Registry;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.zoom.Zoom;

import java.nio.file.Path;
import java.util.Optional;

/**
 * A browser without a renderer: its {@link Navigation} records loads and calls the listeners and
 * callbacks; scripts and page values come back empty. Callbacks are given with
 * {@code set(Class, C)}, observers with {@code on(Class, Observer)}.
 */
public final class Browser extends Registry implements AutoCloseable {

    private final Engine engine;
    private final Navigation navigation;
    private final Zoom zoom;
    private final Settings settings = new Settings();
    private final DevTools devTools = new DevTools();
    private volatile boolean closed;

    /**
     * Stand-in plumbing: made by {@link Engine#newBrowser()}.
     */
    public Browser(Engine engine) {
        this.engine = engine;
        this.navigation = new Navigation(this, engine);
        this.zoom = new Zoom(engine.zoomLevels().defaultLevel());
    }

    public Navigation navigation() {
        return navigation;
    }

    /**
     * Empty once the browser is closed.
     */
    public Optional<Frame> mainFrame() {
        return closed ? Optional.empty() : Optional.of(navigation.mainFrame());
    }

    public String url() {
        return navigation.url();
    }

    /**
     * Closes the main frame and tells the {@link BrowserClosed} observers; later calls do nothing.
     */
    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        navigation.mainFrame().close();
        fire(new BrowserClosed());
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Does nothing here; in JxBrowser it gives the browser input focus.
     */
    public void focus() {
    }

    public Zoom zoom() {
        return zoom;
    }

    public DevTools devTools() {
        return devTools;
    }

    /**
     * Nothing is rendered, so nothing is saved: returns false.
     */
    public boolean saveWebPage(Path file, Path dir, SavePageType type) {
        // Always false here, as nothing is saved.
        return false;
    }

    public Profile profile() {
        return engine.profiles().defaultProfile();
    }

    public Settings settings() {
        return settings;
    }

    /**
     * No page icon is loaded: returns null.
     */
    public Bitmap favicon() {
        // Always null here, whereas JxBrowser returns the loaded page's icon.
        return null;
    }
}
