package com.zendanix.edge.platform.core.common.basic.workarea;

/**
 * Contract for SITS counters of work areas.
 */
public interface IWorkAreaSitsService {

	/**
	 * Get the current sits related to the session.
	 * 
	 * @param localOnly
	 *            Whether only local session should be looked at
	 * @return The current SITS to pass as a parameter.
	 * @deprecated
	 */
	@Deprecated
	public Integer getNumberOfSits(boolean localOnly);

	/**
	 * Clears total number of sits which have been made across all pooled sessions
	 */
	@Deprecated
	public void clearNumberOfSits();

}
