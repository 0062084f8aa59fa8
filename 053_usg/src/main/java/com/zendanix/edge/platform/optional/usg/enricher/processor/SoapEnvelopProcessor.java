/*
 * Writes a PCC into the document's eb:CPAId node. The value is chosen in order: the AAA PCC of the
 * work area in use from the SSO bundle's Activator, else the agent profile's PCC, else "IPCC".
 * Each Optional step stops at a null, so a missing activator, service, work area or value falls
 * through to the next source.
 */
package com.zendanix.edge.platform.optional.usg.enricher.processor;

import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaBasicService;
import com.zendanix.edge.platform.core.common.basic.workarea.WorkAreaData;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.base.IAgentProfileService;
import com.zendanix.edge.platform.optional.usg.utils.SoapUtils;

import java.util.Optional;

import org.w3c.dom.Document;

public class SoapEnvelopProcessor implements DocumentProcessor{

    private static final String DEFAULT_PCC = "IPCC";

    @Override
    public void process(Document document) {
        SoapUtils.fillNodeValue(document, "eb:CPAId", getPcc());
    }

    /**
     * orElseGet makes the profile lookup run only when no AAA PCC is found; with no SSO activator
     * at all both lookups are empty and the result is "IPCC". Protected, so a subclass can supply
     * its own value.
     */
    protected String getPcc(){
        return getAaaPcc().orElseGet(this::getProfilePcc);
    }

    private Optional<String> getAaaPcc(){
        return Optional.ofNullable(Activator.getDefault())
                .map(Activator::getWorkAreaService)
                .map(IWorkAreaBasicService::getWorkAreaInUse)
                .map(WorkAreaData::getAaaPcc);
    }

    private String getProfilePcc(){
        return Optional.ofNullable(Activator.getDefault())
                .map(Activator::getAgentProfileService)
                .map(IAgentProfileService::getPcc)
                .orElse(DEFAULT_PCC);
    }
}
