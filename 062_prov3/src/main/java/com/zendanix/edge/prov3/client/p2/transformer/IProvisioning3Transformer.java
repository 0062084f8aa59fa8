package com.zendanix.edge.prov3.client.p2.transformer;

import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanDesktopRs;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanRq;

import java.util.Properties;

/**
 * Converts provisioning-plan requests and responses to and from one wire format. The content type
 * and accept header must match that format.
 */
public interface IProvisioning3Transformer {

	/**
	 * Unmarshal CdmProvisioningPlanRs
	 * 
	 * @param rs
	 * @return
	 * @throws TransformerException
	 */
	public CdmProvisioningPlanDesktopRs unmarshal(String rs) throws TransformerException;

	/**
	 * Marshal CdmProvisioningPlanRq
	 * 
	 * @param rq
	 * @return
	 * @throws TransformerException
	 */
	public String marshal(CdmProvisioningPlanRq rq) throws TransformerException;

	/**
	 * Get content-type for marshaller In general this method is to be aligned with
	 * unmarshal() & marshal()
	 * 
	 * @return
	 */
	public String getContentType();

	/**
	 * Get accept header to be returned back. In general this method is to be
	 * aligned with unmarshal() & marshal()
	 * 
	 * @return
	 */
	public String getAccept();

	/**
	 * Unmarshal blueprint properties
	 * 
	 * @param rs
	 * @return
	 * @throws TransformerException
	 */
	public Properties unmarshalBlueprint(String rs) throws TransformerException;

}
