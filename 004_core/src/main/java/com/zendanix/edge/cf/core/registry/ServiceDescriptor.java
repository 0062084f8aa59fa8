/*
 * Key of the service registry: a name with an optional action code, compared by value so that two
 * descriptors built from the same texts find the same entry in a hash map.
 */
package com.zendanix.edge.cf.core.registry;

/**
 * Represents the key under which services are registered: a service name and an action code.
 */
public class ServiceDescriptor {
	private String name;

	private String actionCode;

	public ServiceDescriptor(String name, String actionCode) {
		this.name = name;
		this.actionCode = actionCode;
		// As in EventDescriptor, an empty action code is stored as null, so a lookup with "" finds
		// a service registered without an action code.
		if ("".equals(actionCode)) {
			this.actionCode = null;
		}
	}

	public String getName() {
		return name;
	}

	public String getActionCode() {
		return actionCode;
	}

	/**
	 * The name, followed by "_" and the action code when there is one: "svc_AC" or "svc".
	 */
	public String getFullName() {
		return (actionCode != null) ? name + "_" + actionCode : name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both fields take part, and null counts as 0, so the hash agrees with equals; ("svc", "")
		// and ("svc", null) hash alike after the constructor's normalization.
		result = prime * result + ((actionCode == null) ? 0 : actionCode.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ServiceDescriptor)) {
			return false;
		}
		ServiceDescriptor other = (ServiceDescriptor) obj;
		// Fields are compared null-safely, so a descriptor with a null name equals only another
		// with a null name and the same action code.
		return (actionCode == null ? other.actionCode == null : actionCode.equals(other.actionCode))
				&& (name == null ? other.name == null : name.equals(other.name));
	}
}
