/*
 * Event listener given a Target, a string split into parts on a separator that defaults to a
 * colon.
 */
package com.zendanix.edge.cf.model;

public interface IForwardingEventListener extends IEventListener {
	static class Target {
		protected static final String SEPARATOR = ":";

		protected String[] parts;

		public Target(final String concateTarget) {
			this(concateTarget, SEPARATOR);
		}

		public Target(final String concateTarget, final String separator) {
			// Null or empty input gives zero parts; the separator is a regular expression, and
			// "a:b:c" yields three parts.
			parts = ((concateTarget == null) || "".equals(concateTarget)) ? new String[] {}
					: concateTarget.split(separator);
		}

		public int length() {
			return parts.length;
		}

		/**
		 * An index past the end returns null instead of throwing, but a negative index still
		 * throws.
		 */
		public String getPart(int idx) {
			return (parts.length > idx) ? parts[idx] : null;
		}
	}

	void setTarget(final Target target);
}
