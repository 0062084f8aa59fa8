package com.zendanix.edge.platform.core.common.timer;

import java.util.List;

/**
 * Allows to measure performance of an application action/process. User of this service must reset timer under a name first. After each important step he may invoke probe method, which confirms that
 * timer measured timestamp for such probe. Important notes: 1) timers are not concurrent in any way, each timer can be measured only once at a time 2) sensitive informations are filtered 3) sensitive
 * informations may be filtered only from data part of reset and probe method, NOT from probe's names
 */
public interface ITimerService {

	/**
	 * Resets timer under given name. After this method, particular timer is "new" and "not used" by anyone.
	 *
	 * @param name
	 *            name of the timer
	 * @param data
	 *            arbitrary data to remember at this moment
	 */
	void reset(String name, String data);

	/**
	 * Leaves marker on a timer with given name. If no such timer was previously created, this call is ignored.
	 *
	 * @param name
	 *            name of the timer to be probed
	 * @param data
	 *            arbitrary data to remember at this moment
	 */
	void probe(String name, String data);

	/**
	 * @return unmodifiable colleciton of all probes.
	 */
	List<TimerItem> getProbes();

	/**
	 * Saves probes on disk including appropriate configuration header
	 */
	void saveProbesOnDisk();

}
