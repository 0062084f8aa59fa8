/*
 * Checked exception that the transformers throw, carrying the underlying parse or serialize
 * failure as its cause.
 */
package com.zendanix.edge.prov3.client.p2.transformer;

public class TransformerException extends Exception {

	public TransformerException(String message, Exception cause) {
		super(message, cause);
	}
}
