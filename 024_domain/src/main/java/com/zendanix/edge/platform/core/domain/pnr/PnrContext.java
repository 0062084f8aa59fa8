/*
 * Mutable holder that carries a PNR locator string and no other state.
 */
package com.zendanix.edge.platform.core.domain.pnr;

public class PnrContext {

	private String pnrLocator;

	public String getPnrLocator() {
		return pnrLocator;
	}

	public void setPnrLocator(String pnrLocator) {
		this.pnrLocator = pnrLocator;
	}

}
