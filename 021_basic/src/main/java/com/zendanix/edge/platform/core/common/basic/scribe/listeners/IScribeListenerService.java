package com.zendanix.edge.platform.core.common.basic.scribe.listeners;

/**
 * Scribe listener service
 */
public interface IScribeListenerService {

	/**
	 * Add scribe start listener
	 * 
	 * @param scribeStartListener
	 *            listener
	 */
	void addScribeStartListener(IScribeStartListener scribeStartListener);

	/**
	 * Remove scribe start listener
	 * 
	 * @param scribeStartListener
	 *            listener
	 */
	void removeScribeStartListener(IScribeStartListener scribeStartListener);

}
