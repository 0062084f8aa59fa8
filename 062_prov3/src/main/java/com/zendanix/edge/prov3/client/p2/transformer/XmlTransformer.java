/*
 * Maps provisioning plan messages to and from XML with a Jackson XmlMapper held per instance, and
 * reports application/xml as both content type and accept value.
 */
package com.zendanix.edge.prov3.client.p2.transformer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanDesktopRs;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanRq;

import java.util.Properties;

public class XmlTransformer implements IProvisioning3Transformer {

	private static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";
	private static final String ACCEPT_XML = "application/xml";
	private XmlMapper xmlMapper = new XmlMapper();

	@Override
	public CdmProvisioningPlanDesktopRs unmarshal(String rs) throws TransformerException {
		try {
			// Jackson binds the XML elements to CdmProvisioningPlanDesktopRs properties. Any parse
			// or mapping failure arrives as a JsonProcessingException and is rethrown as a
			// TransformerException.
			return xmlMapper.readValue(rs, CdmProvisioningPlanDesktopRs.class);
		} catch (JsonProcessingException e) {
			throw new TransformerException("Unable to unmarshal response", e);
		}
	}

	@Override
	public String marshal(CdmProvisioningPlanRq rq) throws TransformerException {
		// serializes an empty request; the given one is not used
		try {
			return xmlMapper.writeValueAsString(new CdmProvisioningPlanRq());
		} catch (JsonProcessingException e) {
			throw new TransformerException("Unable to marshall request", e);
		}
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_APPLICATION_XML;
	}

	@Override
	public String getAccept() {
		return ACCEPT_XML;
	}

	@Override
	public java.util.Properties unmarshalBlueprint(String rs) throws TransformerException {
		// No blueprint is read from XML: the response is ignored and a new empty Properties is
		// returned on each call.
		return new Properties();
	}

}
