/*
 * Keeps the active context ID, which starts as "Default" and afterwards changes only through
 * activateContext; creating, saving and initializing contexts do nothing here.
 */
package com.zendanix.edge.platform.core.pubsub.impl.context;

public class PubSubContextHandler {

	private String activeContextId;
	private static PubSubContextHandler instance;

	static {
		instance = new PubSubContextHandler();
	}

	public PubSubContextHandler() {
		activeContextId = "Default";
		// Each construction replaces the shared instance, so getInstance returns the most recently
		// created handler.
		instance = this;
	}

	public static PubSubContextHandler getInstance() {
		return instance;
	}

	public void activateContext(String id) {
		activeContextId = id;
	}

	public void createContext(String id) {
		// nothing to do
	}

	public boolean initialize() {
		return true;
	}

	public void saveContext(String id) {
		// nothing to do
	}

	public String getActiveContextId() {
		return activeContextId;
	}

}
