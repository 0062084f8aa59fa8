/*
 * Callback that alters a Document, chosen per service name by DocumentEnricher.
 */
package com.zendanix.edge.platform.optional.usg.enricher.processor;

import org.w3c.dom.Document;

public interface DocumentProcessor {
    void process(Document document);
}
