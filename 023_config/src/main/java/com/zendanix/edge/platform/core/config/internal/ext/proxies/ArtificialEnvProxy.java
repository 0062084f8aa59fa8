package com.zendanix.edge.platform.core.config.internal.ext.proxies;

/**
 * This proxy returns the envName given to it directly instead of reading it
 * from an extension.
 */
public class ArtificialEnvProxy extends EnvProxy {
	
	private String envName;
	
	public ArtificialEnvProxy(String envName) {
		this.envName = envName ;
	}
	
	@Override
	public String getEnvName(){
		return envName;
	}
	
	/**
	 * This proxy has no extension element behind it, so F11 is always reported as not allowed.
	 */
	@Override
	public Boolean getF11Allowed(){
		return false;
	}

}
