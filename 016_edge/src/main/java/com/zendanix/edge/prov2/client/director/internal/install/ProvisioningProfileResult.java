/*
 * Immutable carrier of one integer exit code from an install strategy; toString shows it in
 * brackets, as in ProvisioningProfileResult [code=0].
 */
package com.zendanix.edge.prov2.client.director.internal.install;

/**
 * Result of an install strategy: the exit code the director returns (0 ok, 1 cancelled or
 * blocked, 13 error).
 */
public class ProvisioningProfileResult {

	private final int code;

	public ProvisioningProfileResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "ProvisioningProfileResult [code=" + code + "]";
	}
}
