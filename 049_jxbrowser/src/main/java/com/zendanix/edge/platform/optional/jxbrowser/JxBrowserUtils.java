/*
 * Points a Chromium engine's network layer at a proxy chosen from JVM system properties, and
 * registers proxy login when credentials are given. The standard http.proxy* properties take
 * priority. Next comes the jxBrowser.useSystemProxy flag, and otherwise direct connections are
 * used.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.proxy.CustomProxyConfig;
import com.teamdev.jxbrowser.net.proxy.DirectProxyConfig;
import com.teamdev.jxbrowser.net.proxy.SystemProxyConfig;

public class JxBrowserUtils {

    private JxBrowserUtils() {}

    public static void setupProxy(Engine engine) {
        /**
         * If there are proxy settings that are passed to the java process use them
         */
        if (Boolean.getBoolean("http.proxySet")) {
            // The proxy rule has the form host:port, built from the http.proxyHost and
            // http.proxyPort system properties.
            String proxyHttpRules = System.getProperty("http.proxyHost") + ":" + Integer.getInteger("http.proxyPort");
            String nonProxyHosts = System.getProperty("http.nonProxyHosts");
            if (nonProxyHosts != null) {
                // The Java property separates hosts with '|', while the proxy config is given a
                // comma-separated list, so "localhost|*.lan" becomes "localhost,*.lan".
                nonProxyHosts = nonProxyHosts.replace('|', ',');
                engine.proxy().config(CustomProxyConfig.newInstance(proxyHttpRules, nonProxyHosts));
            } else {
                engine.proxy().config(CustomProxyConfig.newInstance(proxyHttpRules));
            }
        } else {
            /**
             * If there is a {@code jxBrowser.useSystemProxy} run time argument use the system's proxy
             */
            if (Boolean.getBoolean("jxBrowser.useSystemProxy")) {
                engine.proxy().config(SystemProxyConfig.newInstance());
            } else {
                /**
                 * If no argument is provided, default to no proxy
                 */
                engine.proxy().config(DirectProxyConfig.newInstance());
            }
        }

        // The callback is registered only when both the user name and the password properties
        // exist, whichever proxy branch ran above.
        if (System.getProperty("http.proxyUserName") != null && System.getProperty("http.proxyPassword") != null) {
            // Both properties are read again each time a challenge arrives, so later changes to
            // them take effect.
            AuthenticateCallback cb = (params, tell) -> {
                if (params.isProxy()) {
                    tell.authenticate(System.getProperty("http.proxyUserName"),
                            System.getProperty("http.proxyPassword"));
                } else {
                    // Server (non-proxy) authentication challenges are cancelled instead of being
                    // answered with the proxy credentials.
                    tell.cancel();
                }
            };
            engine.network().set(AuthenticateCallback.class, cb);
        }
    }
}
