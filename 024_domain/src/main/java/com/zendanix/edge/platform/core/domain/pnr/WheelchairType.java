/*
 * Lists wheelchair request codes in the same shape as AssistanceType, each with a four-letter
 * code, a Messages label and a platform tag exposed through IPNRDomainType.
 */
package com.zendanix.edge.platform.core.domain.pnr;

import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum WheelchairType implements IPNRDomainType {
	WHEELCHAIR_MANUAL_POWER("WCMP", Messages.domain_pnr_wheelchair_wcmp, "BOTH"),
	WHEELCHAIR_ON_BOARD("WCOB", Messages.domain_pnr_wheelchair_wcob, "BOTH"),
	PASSENGER_WALK_TO_SEAT("WCHS", Messages.domain_pnr_wheelchair_wchs, "BOTH"),
	PASSENGER_WALK_TO_STAIRS("WCHR", Messages.domain_pnr_wheelchair_wchr, "BOTH"),
	PASSENGER_CARRIED("WCHC", Messages.domain_pnr_wheelchair_wchc, "BOTH"),
	WHEELCHAIR_DRY_BATTERY("WCBD", Messages.domain_pnr_wheelchair_wcbd, "BOTH"),
	WHEELCHAIR_WET_BATTERY("WCBW", Messages.domain_pnr_wheelchair_wcbw, "BOTH"),
	LITHIUM_WHEELCHAIR("WCLB", Messages.domain_pnr_assistance_wclb, "ABACUS");
	
	private String id;
	private String label;
	private String platform;

	/**
	 * Unlike the two-argument AssistanceType constructor, this leaves platform null. A constant
	 * built this way would report null from getPlatform.
	 */
	private WheelchairType(String id, String label) {
		this.id = id;
		this.label = label;
	}

	/**
	 * Every listed constant uses this form, so each one has a non-null platform tag.
	 */
	private WheelchairType(String id, String label, String platform) {
		this.id = id;
		this.label = label;
		this.platform = platform;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getPlatform() {
		return platform;
	}

	/**
	 * String conversion yields the label rather than the constant name.
	 */
	@Override
	public String toString() {
		return getLabel();
	}


}
