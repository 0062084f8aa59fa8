/*
 * Holds one HTML string set at construction; no setter exists, so it cannot change afterward.
 */
package com.zendanix.edge.platform.core.domain.airbranding;

public class HtmlContent {

    private String content;

    public HtmlContent(String content) {
        super();
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
