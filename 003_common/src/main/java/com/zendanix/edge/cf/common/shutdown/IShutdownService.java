package com.zendanix.edge.cf.common.shutdown;

import java.util.Set;

/**
 * Represents service that can update list of shutdown bundles.
 */
public interface IShutdownService {

	/**
	 * Receives the red app ids whose bundles form the shutdown list.
	 */
	void updateShutdownList(Set<String> redAppIds); 
	
}
