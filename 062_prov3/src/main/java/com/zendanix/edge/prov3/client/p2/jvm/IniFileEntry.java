/*
 * Base of the typed entries of a launcher startup file. Subclasses fix the line format in asString
 * and may refuse server values through shouldOverrideWith. Key and value are final public fields,
 * and os stays out of equality and hashing.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

import java.util.Objects;

/**
 * One entry of a launcher startup file (ini file or macOS launcher script): a key and a value,
 * written back by {@link #asString(int)} in the form of its kind. Entries are equal when they are
 * of the same kind with equal key and value, so an unchanged file reads back equal.
 */
public abstract class IniFileEntry {

	public final String key;
	public final String value;
	protected final OS os;

	public IniFileEntry(String key, String value) {
		this(key, value, null);
	}

	public IniFileEntry(String key, String value, OS os) {
		this.key = key;
		this.value = value;
		this.os = os;
	}

	/**
	 * The entry as a line of the startup file; index numbers the entries of its kind.
	 */
	public abstract String asString(int index);

	/**
	 * Whether an entry from the provisioning server may replace this one.
	 */
	public boolean shouldOverrideWith(IniFileEntry entry) {
		// The default accepts any replacement; a subclass overrides this to keep its own value.
		return true;
	}

	@Override
	public String toString() {
		return "key=" + key + ", value=" + value;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// getClass rather than instanceof, so entries of two different subclasses with equal key
		// and value are never equal, and equals stays symmetric.
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		IniFileEntry entry = (IniFileEntry) other;
		return Objects.equals(key, entry.key) && Objects.equals(value, entry.value);
	}

	@Override
	public int hashCode() {
		// The class is hashed along with key and value, to match equals, which also requires equal
		// classes.
		return Objects.hash(getClass(), key, value);
	}
}
