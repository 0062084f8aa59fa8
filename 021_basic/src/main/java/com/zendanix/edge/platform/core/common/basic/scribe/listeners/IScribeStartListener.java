package com.zendanix.edge.platform.core.common.basic.scribe.listeners;

import org.osgi.framework.Bundle;

/**
 * Scribe start listener
 */
public interface IScribeStartListener {

	/**
	 * Called when any scribe script started
	 * 
	 * @param bundle
	 *            Bundle which script started
	 * @param scribeScriptName
	 *            Script name
	 */
	void scribeScriptStarted(Bundle bundle, String scribeScriptName);

}
