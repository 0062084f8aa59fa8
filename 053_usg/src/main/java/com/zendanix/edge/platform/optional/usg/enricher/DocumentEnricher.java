/*
 * Looks up a DocumentProcessor by service name and, if one is found, runs it on the given
 * document; unknown names leave the document untouched. The default map maps "FareRuleInfoService"
 * to a SoapEnvelopProcessor.
 */
package com.zendanix.edge.platform.optional.usg.enricher;

import com.zendanix.edge.platform.optional.usg.enricher.processor.DocumentProcessor;
import com.zendanix.edge.platform.optional.usg.enricher.processor.SoapEnvelopProcessor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

public class DocumentEnricher {

    /**
     * Anonymous ConcurrentHashMap subclass filled at construction; with it a null serviceName
     * throws NullPointerException, since ConcurrentHashMap rejects null keys.
     */
    private Map<String, DocumentProcessor> processorMap = new ConcurrentHashMap<String, DocumentProcessor>(){{
        put("FareRuleInfoService", new SoapEnvelopProcessor());
    }};

    /**
     * The given map is used as is, not copied, and replaces the default entry entirely.
     */
    public DocumentEnricher(Map<String, DocumentProcessor> processorMap) {
        this.processorMap = processorMap;
    }

    public DocumentEnricher() {
    }

    public void enrichDocument(Document document, String serviceName) {
        Optional.ofNullable(getProcessor(serviceName)).ifPresent(documentProcessor -> documentProcessor.process(document));
    }

    private DocumentProcessor getProcessor(String serviceName) {
        return processorMap.get(serviceName);
    }
}
