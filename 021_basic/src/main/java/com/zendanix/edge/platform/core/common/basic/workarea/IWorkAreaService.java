package com.zendanix.edge.platform.core.common.basic.workarea;

/**
 * Interface for a service providing information about work areas
 */
public interface IWorkAreaService extends IWorkAreaBasicService, IWorkAreaSitsService {

	/**
	 * Force refresh of the work areas for the current session.
	 * 
	 * @deprecated This is a maintenance operation that should not be required to be performed anymore.
	 */
	@Deprecated
	void forceAreaSessionRefresh();

}
