/*
 * Holds one proxy and a list of host patterns that bypass it, and chooses between them for each
 * URL. setNonProxyHosts rebuilds the pattern list. getProxyObject(URL) checks the URL's host
 * against that list and returns NO_PROXY on a match, but only when a proxy has been set.
 */
package com.zendanix.edge.platform.core.config.internal.mapping;

import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.mapping.IProxyMappingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ProxyMappingService implements IProxyMappingService {

    /**
     * Starts as NO_PROXY; while it stays so, getProxyObject(URL) skips the host check.
     */
    private Proxy proxy = Proxy.NO_PROXY;
    private List<Pattern> nonProxyHostsRegexpPool = new ArrayList<>();
    private final static ILoggerService logger = Activator.getDefault().getLoggerService();

    @Override
    public void setProxyObject(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Proxy getProxyObject() {
        return proxy;
    }

    @Override
    public Proxy getProxyObject(URL url) {
        Proxy proxy = this.proxy;

        if (!proxy.equals(Proxy.NO_PROXY) && isNonProxyHost(url.getHost())) {
            proxy = Proxy.NO_PROXY;
            logger.fine("Using NO_PROXY for host: " + url.getHost());
        } else {
            logger.fine("Using default proxy for host: " + url.getHost());
        }
        return proxy;
    }

    /**
     * A pattern must match the whole lower-cased host, not just a part of it.
     */
    private boolean isNonProxyHost(String host) {
        // patterns are stored in lower case
        return nonProxyHostsRegexpPool
                .stream()
                .map(pattern -> pattern.matcher(host.toLowerCase()))
                .anyMatch(Matcher::matches);
    }

    @Override
    public void setNonProxyHosts(String nonProxyHosts) {
        nonProxyHostsRegexpPool.clear();
        // Splits on '|' and skips empty tokens; for example "*.local|Intranet" yields two tokens,
        // and the second is lower-cased to "intranet".
        final StringTokenizer st = new StringTokenizer(nonProxyHosts, "|", false);
        try {
            while (st.hasMoreTokens()) {
                String hostToken = st.nextToken().toLowerCase();
                // Escapes dots and turns each '*' into '.*', so "*.local" becomes the regex
                // ".*\.local".
                final String regexHostToken = hostToken.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*");
                logger.fine("adding non proxy host pattern '" + hostToken + "' -> '" + regexHostToken + "'");
                nonProxyHostsRegexpPool.add(Pattern.compile(regexHostToken));
            }
        } catch (PatternSyntaxException e) {
            logger.warning("Unable to add regexp to pool", e);
        }

    }

}
