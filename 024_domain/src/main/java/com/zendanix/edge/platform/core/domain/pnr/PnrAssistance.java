/*
 * Holds one assistance entry on top of BasicPnrData: an assistance kind and an associated city
 * string.
 */
package com.zendanix.edge.platform.core.domain.pnr;

import com.zendanix.edge.platform.core.domain.IDomainType;

public class PnrAssistance extends BasicPnrData {

	/**
	 * Typed as IDomainType, so an AssistanceType or any other domain type may be stored.
	 */
	private IDomainType assistance;
	private String city;
	
	public IDomainType getAssistance() {
		return assistance;
	}

	public void setAssistance(IDomainType assistance) {
		this.assistance = assistance;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
