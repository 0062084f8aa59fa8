/*
 * Serves browser requests by opening the request URL itself, for example a bundle entry URL. It
 * returns the bytes with a Content-Type found by file extension and a permissive CORS header. Any
 * failure becomes a 500 response and is logged.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.teamdev.jxbrowser.net.HttpStatus;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class BundleEntryProtocolHandler implements BrowserProtocolHandler {

    private ILoggerService logger;

    public BundleEntryProtocolHandler(ILoggerService logger) {
        this.logger = logger;
    }

    @Override
    public ProtocolResponse onRequest(ProtocolRequest request) {
        ProtocolResponse response = new ProtocolResponse();
        String url = request.getUrl();
        // The query string is cut off before opening. A '?' at position 0 is not stripped, because
        // the check is index > 0.
        int index = request.getUrl().indexOf('?');
        if (index > 0) {
            url = request.getUrl().substring(0, index);
        }
        try {
            // Percent escapes are decoded before URL parsing, so "%20" becomes a space in the path
            // that is opened.
            final String decodedUrl = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
            URL path = new URL(decodedUrl);
            // The whole resource is read into memory in one go.
            try (InputStream inputStream = path.openStream(); DataInputStream stream = new DataInputStream(inputStream)) {
                byte[] data = stream.readAllBytes();
                response.setData(data);
                String mimeType = getMimeType(path.toString());
                response.setHeader("Content-Type", mimeType);
                // The wildcard origin lets pages from any origin read these resources.
                response.setHeader("Access-Control-Allow-Origin", "*");
                response.setStatus(HttpStatus.OK);
            }

        } catch (Exception e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR);
            logger.severe("Cannot handle request " + request.getUrl(), e);
        }

        return response;
    }

    public String getMimeType(String path) {
        String suffix = getResourceSuffix(path);
        String type = MimeTypes.get(suffix);
        if (type == null) {
            logger.warning("Unsupported mime type for " + path);
            // Unknown extensions fall back to the generic binary type after a warning.
            type = "application/octet-stream";
        }
        return type;
    }

    public static String getResourceSuffix(String path) {
        // This takes the text after the last dot, so "a/app.JS" gives "JS". With no dot, the whole
        // path is returned unchanged.
        String suffix = path.substring(Math.max(path.lastIndexOf("."), 0));
        if (suffix.startsWith(".") && suffix.length() > 0) {
            suffix = suffix.substring(1);
        }
        return suffix;
    }
}
