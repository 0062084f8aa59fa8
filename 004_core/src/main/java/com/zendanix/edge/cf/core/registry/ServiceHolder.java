/*
 * Wraps a service either as a ready instance or as a bundle plus class name, in which case the
 * service is created on first use. It also carries an action code, an optional submodule and an
 * optional comma-separated ignore value. It does not override equals, unlike ListenerHolder, so
 * holders compare by identity.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Arrays;
import java.util.List;

import org.osgi.framework.Bundle;

public class ServiceHolder {
	private IService service;
	private String actionCode;
	private String submodule;
	private Bundle bundle;
	private String serviceClassName;
	private String defaultIgnore = "scribe";
	private String ignore;

	public ServiceHolder(IService service, String actionCode){
		this.service = service;
		this.actionCode = actionCode;
	}

	public ServiceHolder(IService service, String actionCode, String ignore){
		this.service = service;
		this.actionCode = actionCode;
		this.ignore = ignore;
	}

	public ServiceHolder(Bundle bundle, String serviceClassName, String actionCode, String ignore){
		this.bundle = bundle;
		this.serviceClassName = serviceClassName;
		this.actionCode = actionCode;
		this.ignore = ignore;
	}

	/**
	 * Loads the class through the bundle and calls its no-argument constructor, caching the
	 * result. On failure it logs, returns null and tries again on the next call.
	 */
	public IService getService(){
		if(service == null){
			try {
				service = (IService) bundle.loadClass(serviceClassName).newInstance();
			} catch (Exception e){
				getLogger().warning("An error occured while trying to instantiate service from class "+serviceClassName);
				return null;
			}
		}
		return service;
	}

	public String getActionCode(){
		return this.actionCode;
	}
	
	public String getSubmodule() {
		return submodule;
	}

	public void setSubmodule(String submodule) {
		this.submodule = submodule;
	}

	protected ILoggerService getLogger() {
		return ((ILoggerService) Activator.getDefault()
				.getServiceReference(ILoggerService.class));
	}
	
	/**
	 * A null ignore value gives the single entry "scribe". Otherwise the raw value is split on
	 * commas without trimming.
	 */
	public List<String> getIgnoreList(){
		if(getIgnore() == null)
			return Arrays.asList(defaultIgnore);
		return Arrays.asList(getIgnore().split(","));
	}
	public String getIgnore() {
		return ignore;
	}
	
	public void setIgnore(String ignore) {
		this.ignore = ignore;
	}
	

}
