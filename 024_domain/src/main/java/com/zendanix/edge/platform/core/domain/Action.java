package com.zendanix.edge.platform.core.domain;

/**
 * Defines possible actions to set on any administration instance
 */
public enum Action {
	/**
	 * Reordering these constants changes their ordinal() and compareTo() results.
	 */
	ADD,
    REMOVE,
    MODIFY,
    IGNORE,
    USE
}
