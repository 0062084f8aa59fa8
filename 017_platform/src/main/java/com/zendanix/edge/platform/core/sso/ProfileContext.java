/*
 * Holds a pcc and agent id pair, upper-cased once in the constructor with the root locale so that
 * equality and hashing ignore the case the caller used. With no setters and matching equals and
 * hashCode, instances can serve as map or set keys.
 */
package com.zendanix.edge.platform.core.sso;

import java.util.Locale;

public class ProfileContext {

	private String pcc;
	private String agentId;

	public ProfileContext(String pcc, String agentId) {
		// Both arguments must be non-null, because toUpperCase is called on them directly; a null
		// pcc or agent id throws NullPointerException here.
		this.pcc = pcc.toUpperCase(Locale.ROOT);
		this.agentId = agentId.toUpperCase(Locale.ROOT);
	}

	public String getPcc() {
		return this.pcc;
	}

	public String getAgentId() {
		return this.agentId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (!(obj instanceof ProfileContext))
			return false;

		ProfileContext context = (ProfileContext) obj;
		String contextPcc = context.getPcc();
		String contextAgentId = context.getAgentId();
		boolean equal = (this.pcc == null && contextPcc == null) || (this.pcc != null && this.pcc.equals(contextPcc));
		equal &= (this.agentId == null && contextAgentId == null)
				|| (this.agentId != null && contextAgentId.equals(this.agentId));

		return equal;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;

		// Adds the two string hashes, which agrees with equals because it compares the same two
		// fields.
		hashCode += (this.pcc != null ? this.pcc.hashCode() : 0);
		hashCode += (this.agentId != null ? this.agentId.hashCode() : 0);

		return hashCode;
	}
}
