/*
 * Adapter contract that turns an intercepted JxBrowser request into a completed UrlRequestJob.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

public interface ProtocolHandler {
    UrlRequestJob onRequest(InterceptUrlRequestCallback.Params params);
}
