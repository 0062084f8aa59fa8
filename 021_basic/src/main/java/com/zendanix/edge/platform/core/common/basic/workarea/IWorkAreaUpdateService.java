package com.zendanix.edge.platform.core.common.basic.workarea;

/**
 * Interface for a service updating information about work areas
 */
public interface IWorkAreaUpdateService {

	/**
	 * Updates work area information on user's sessions for particular pcc
	 * 
	 * @param pcc
	 *            PCC in which to refresh work areas
	 * @return true if update was successful
	 */
	public boolean update(String pcc);

	/**
	 * Updates work area information on user's sessions for particular pcc in a particular AAA
	 * 
	 * @param pcc
	 *            PCC in which to refresh work areas
	 * @param aaaPcc
	 *            AAA in which to refresh work areas
	 * @return true if update was successful
	 */
	public boolean update(String pcc, String aaaPcc);

}
