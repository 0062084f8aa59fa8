/*
 * Immutable holder of one text value returned as a service response; clone builds a new instance
 * over the same string.
 */
package com.zendanix.edge.cf.host.sds.data;

import com.zendanix.edge.cf.model.IResponse;

/**
 * The response of the SDS connector service: the host-decoded SDS text returned by the host.
 */
public class SDSResponse implements IResponse {

	private String text;

	public SDSResponse(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Strings are immutable, so sharing the text with the clone is enough.
	 */
	@Override
	public SDSResponse clone() {
		return new SDSResponse(text);
	}
}
