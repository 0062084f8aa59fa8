/*
 * Wraps an event listener either as a ready instance or as a bundle plus class name, in which case
 * the listener is created on first use. It also holds an optional comma-separated ignore value.
 * Equality and hash code depend only on the listener class name. The event registry therefore
 * treats two holders for the same class as one listener, whatever their bundle, instance or ignore
 * value.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.model.IEventListener;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Arrays;
import java.util.List;

import org.osgi.framework.Bundle;

public class ListenerHolder {
	private IEventListener listener;
	private Bundle bundle;
	private String listenerClass;
	private String defaultIgnore = "scribe";
	private String ignore;
	
	public ListenerHolder(IEventListener listener){
		this.listener = listener;
		this.listenerClass = listener.getClass().getName();
	}

	public ListenerHolder(IEventListener listener, String ignore){
		this.listener = listener;
		this.listenerClass = listener.getClass().getName();
		this.ignore = ignore;
	}

	public ListenerHolder(Bundle bundle, String listenerClass){
		this.bundle = bundle;
		this.listenerClass = listenerClass;
	}

	public ListenerHolder(Bundle bundle, String listenerClass, String ignore){
		this.bundle = bundle;
		this.listenerClass = listenerClass;
		this.ignore = ignore;
	}

	/**
	 * For bundle-based holders, loads the class through the bundle and calls its no-argument
	 * constructor, caching the instance. On failure it logs, returns null and tries again on the
	 * next call.
	 */
	public IEventListener getEventListener(){
		if(listener == null){
			try {
				listener = (IEventListener) bundle.loadClass(listenerClass).newInstance();
			} catch (Exception e){
				getLogger().warning("An error occured while trying to instantiate event listener from class "+listenerClass);
				return null;
			}
		}
		return listener;
	}
	
	/**
	 * Null for holders built from an instance, since they have no bundle.
	 */
	public String getRedAppId() {
		return (bundle != null) ? RegistryHelper.getRedAppId(bundle) : null;
	}
	
	/**
	 * True once an instance exists, whether given to the constructor or created by
	 * getEventListener.
	 */
	public boolean isInitialized(){
		if(listener != null){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((listenerClass == null) ? 0 : listenerClass.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ListenerHolder))
			return false;
		ListenerHolder other = (ListenerHolder) obj;
		return this.listenerClass.equals(other.listenerClass);
	}
	
	protected ILoggerService getLogger() {
		return ((ILoggerService) Activator.getDefault()
				.getServiceReference(ILoggerService.class));
	}
	
	/**
	 * With no ignore value the list holds only "scribe". Otherwise the value is split on commas
	 * without trimming, so "a, b" gives "a" and " b".
	 */
	public List<String> getIgnoreList(){
		if(getIgnore() == null)
			return Arrays.asList(defaultIgnore);
		return Arrays.asList(getIgnore().split(","));
	}

	public String getIgnore() {
		return ignore;
	}
}
