package com.zendanix.edge.platform.core.domain;

import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Logical values.
 */
public enum TrueFalse {
	/**
	 * True value.
	 */
	TRUE(Boolean.TRUE, Messages.domain_logical_true),
	/**
	 * False value.
	 */
	FALSE(Boolean.FALSE, Messages.domain_logical_false);

    /**
     * Boolean value.
     */
    private Boolean value;
    /**
     * Label to show "true" or "false"
     */
	private String label;

	/**
	 * @param value
	 *            Boolean.
	 * @param label
	 *            True or false.
	 */
	private TrueFalse(Boolean value, String label) {
		// The label is fixed when the enum class is initialized.
		this.value = value;
		this.label = label;
	}
	
	/**
	 * Returns the value.
	 * @return Boolean.
	 */
	public Boolean getValue() {
		return value;
	}

	/**
	 * Returns label.
	 * @return String.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Returns label.
	 * @return String.
	 */
	@Override
	public String toString() {
		// The label is not the constant name, so valueOf(toString()) is not a reliable round trip.
		return getLabel();
	}

    /**
     * Matching ignores case but does not trim spaces. Null and any other text, such as "yes" or
     * "1", return null.
     */
    public static TrueFalse parseValue(String value) {
        TrueFalse enumValue = null;

        if (value != null) {
            if (value.equalsIgnoreCase("TRUE")) {
                enumValue = TRUE;
            } else if (value.equalsIgnoreCase("FALSE")) {
                enumValue = FALSE;
            }
        }

        return enumValue;
    }

    /**
     * Null maps to null, not FALSE.
     */
    public static TrueFalse parseValue(Boolean value) {
        TrueFalse enumValue = null;

        if (value != null) {
            if (value) {
                enumValue = TRUE;
            } else {
                enumValue = FALSE;
            }
        }

        return enumValue;
    }
}
