/*
 * Holds one wheelchair entry on top of BasicPnrData: a wheelchair kind and an associated city
 * string.
 */
package com.zendanix.edge.platform.core.domain.pnr;

import com.zendanix.edge.platform.core.domain.IDomainType;

public class PnrWheelchair extends BasicPnrData {
	
	/**
	 * Typed as IDomainType, so a WheelchairType or any other domain type may be stored.
	 */
	private IDomainType wheelchair;
	private String city;
	
	public IDomainType getWheelchair() {
		return wheelchair;
	}

	public void setWheelchair(IDomainType wheelchair) {
		this.wheelchair = wheelchair;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}


}
