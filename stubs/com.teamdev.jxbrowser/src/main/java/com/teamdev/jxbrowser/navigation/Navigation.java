/*
 * Stand-in for Navigation of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.internal.FrameImpl;
import com.teamdev.jxbrowser.internal.Registry;
import com.teamdev.jxbrowser.navigation.event.FrameDocumentLoadFinished;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadStarted;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the history of one browser and runs each load at once in the calling thread: load and
 * navigation observers are told, the engine's before-request callback is called, and a URL whose
 * scheme has a handler in the engine options is answered by that handler (its body becomes the
 * page's HTML and its status and headers go to the engine's receive-headers callback). Other URLs
 * are not fetched; their pages are empty. No load fails, stays pending or redirects.
 */
public final class Navigation extends Registry {

    private static final String ABOUT_BLANK = "about:blank";

    private final Browser browser;
    private final Engine engine;
    private final List<NavigationEntry> entries = new ArrayList<>();
    private int index = -1;
    private volatile FrameImpl mainFrame = new FrameImpl("");

    /**
     * Stand-in plumbing: made by its {@link Browser}.
     */
    public Navigation(Browser browser, Engine engine) {
        this.browser = browser;
        this.engine = engine;
    }

    public void loadUrl(String url) {
        loadUrl(LoadUrlParams.newBuilder(url).build());
    }

    public void loadUrl(LoadUrlParams params) {
        addEntry(params.url());
        load(params.url(), null);
    }

    /**
     * Shows the given HTML as the page of a new about:blank entry.
     */
    public void loadHtml(String html) {
        addEntry(ABOUT_BLANK);
        load(ABOUT_BLANK, html);
    }

    /**
     * Loads complete before this returns, so there is nothing to wait for.
     */
    public void loadUrlAndWait(String url, Duration timeout) {
        // The timeout is ignored here, while the library throws when the load does not finish
        // within it.
        loadUrl(url);
    }

    public void reload() {
        String url = url();
        if (!entries.isEmpty()) {
            load(url, url.equals(ABOUT_BLANK) ? mainFrame.html() : null);
        }
    }

    /**
     * Loads never stay pending, so there is nothing to stop.
     */
    public void stop() {
    }

    public synchronized boolean canGoBack() {
        return index > 0;
    }

    public synchronized boolean canGoForward() {
        return index < entries.size() - 1;
    }

    public void goBack() {
        if (canGoBack()) {
            goTo(-1);
        }
    }

    public void goForward() {
        if (canGoForward()) {
            goTo(1);
        }
    }

    public synchronized int entryCount() {
        return entries.size();
    }

    public synchronized NavigationEntry entryAtIndex(int entryIndex) {
        return entries.get(entryIndex);
    }

    public synchronized void removeEntryAtIndex(int entryIndex) {
        entries.remove(entryIndex);
        if (entryIndex <= index && index > 0) {
            index--;
        }
    }

    public boolean isLoading() {
        // This is a fixed false because every load has finished before it returns, while the
        // library reports true while a load is under way.
        return false;
    }

    /**
     * Stand-in plumbing: the current main frame.
     */
    public FrameImpl mainFrame() {
        return mainFrame;
    }

    /**
     * Stand-in plumbing: the URL of the current entry, about:blank before the first load.
     */
    public synchronized String url() {
        return index < 0 ? ABOUT_BLANK : entries.get(index).url();
    }

    private synchronized void addEntry(String url) {
        entries.subList(index + 1, entries.size()).clear();
        entries.add(new NavigationEntry(url));
        index = entries.size() - 1;
    }

    private void goTo(int step) {
        String url;
        synchronized (this) {
            index += step;
            url = entries.get(index).url();
        }
        load(url, null);
    }

    private void load(String url, String html) {
        UrlRequest request = new UrlRequest(url);
        fire(new LoadStarted());
        fire(new NavigationStarted(url));
        BeforeUrlRequestCallback beforeRequest = engine.network().callback(BeforeUrlRequestCallback.class);
        if (beforeRequest != null) {
            // The callback's answer is dropped, so here it cannot cancel or redirect the load as
            // it can in the library.
            beforeRequest.on(() -> request);
        }
        String page = html != null ? html : intercept(request);
        mainFrame.close();
        mainFrame = new FrameImpl(page);
        InjectJsCallback injectJs = browser.callback(InjectJsCallback.class);
        if (injectJs != null) {
            injectJs.on(new InjectJsCallback.Params() {
            });
        }
        fire(new NavigationFinished(url));
        fire(new FrameDocumentLoadFinished());
        fire(new FrameLoadFinished(url, mainFrame));
        fire(new LoadFinished());
    }

    /**
     * Returns the body given by the handler of the URL's scheme, or "" when there is none.
     */
    private String intercept(UrlRequest request) {
        String url = request.url();
        int colon = url.indexOf(':');
        InterceptUrlRequestCallback handler = colon > 0 ? engine.options().interceptor(url.substring(0, colon)) : null;
        if (handler == null) {
            return "";
        }
        UrlRequestJob job = handler.on(new InterceptUrlRequestCallback.Params() {
            @Override
            public UrlRequest urlRequest() {
                return request;
            }

            @Override
            public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options) {
                return new UrlRequestJob(options);
            }
        }).job();
        if (job == null) {
            return "";
        }
        ReceiveHeadersCallback receiveHeaders = engine.network().callback(ReceiveHeadersCallback.class);
        if (receiveHeaders != null) {
            // The callback's answer is dropped, so an override of the headers has no effect here,
            // unlike in the library.
            receiveHeaders.on(new ReceiveHeadersCallback.Params() {
                @Override
                public List<HttpHeader> httpHeaders() {
                    return job.options().headers();
                }

                @Override
                public UrlRequest urlRequest() {
                    return request;
                }

                @Override
                public int responseCode() {
                    return job.options().status().value();
                }
            });
        }
        return new String(job.data(), StandardCharsets.UTF_8);
    }
}
