/*
 * Bundle lifecycle hook that creates one serialization service when the bundle starts and
 * publishes it in the OSGi service registry under the interface name. The service is withdrawn
 * again when the bundle stops. The static instance is available through getDefault only between
 * start and stop.
 */
package com.zendanix.edge.platform.core.serialization.internal;

import com.zendanix.edge.platform.core.serialization.ISerializationService;
import com.zendanix.edge.platform.core.serialization.service.SerializationService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.xstream";
	
	//The shared instance
	private static Activator plugin;
	
	private ISerializationService xstreamService;
	private ServiceRegistration xstreamServiceRegistration;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		xstreamService = new SerializationService();
		// Passing null properties registers the service without extra lookup attributes, so
		// consumers find it by interface name alone.
		xstreamServiceRegistration = context.registerService(ISerializationService.class.getName(), xstreamService, null);
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		
		if(xstreamServiceRegistration!=null) {
			xstreamServiceRegistration.unregister();
		}
	}
	
	public static Activator getDefault() {
		return plugin;
	}
}
