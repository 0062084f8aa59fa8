package com.zendanix.edge.cf.common.translator;

/**
 * Interface used for translation of red app ids. All translation between bundles and red app ids
 * are done using this service.
 * 
 */
public interface IRedAppIDTranslatorService { 
	/**
	 * Refresh red app id mapping table.
	 */
	void refreshMapping();
	
	/**
	 * Returns bundle symbolic name corresponding to the given red app id.
	 * 
	 * @param redAppId
	 * @return bundle symbolic name
	 */
	String getBundleSymbolicName(String redAppId);
	
	/**
	 * Returns red app id corresponding to the given bundle symbolic name.
	 * 
	 * @param bundleSymbolicName
	 * @return red app id
	 */
	String getRedAppId(String bundleSymbolicName);
}
