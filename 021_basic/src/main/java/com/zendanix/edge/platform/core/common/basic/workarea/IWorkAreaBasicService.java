package com.zendanix.edge.platform.core.common.basic.workarea;

import java.util.Set;

/**
 * Interface for a service providing information about work areas
 */
public interface IWorkAreaBasicService {

	/**
	 * Returns the workArea currently in use
	 * 
	 * @return the workArea currently in use
	 */
	public WorkAreaData getWorkAreaInUse();

	/**
	 * Returns all active work areas for user regardless if set as "in use" or not.
	 * 
	 * @return all active work areas for user regardless if set as "in use" or not.
	 */
	public Set<WorkAreaData> getActiveWorkAreas();

}
