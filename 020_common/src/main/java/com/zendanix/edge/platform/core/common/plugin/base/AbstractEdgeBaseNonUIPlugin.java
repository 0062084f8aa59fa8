/*
 * Gives a non-UI plugin a typed lookup of an OSGi service registered under the given interface's
 * fully qualified name, returning null when the bundle has no context or no such service is
 * registered.
 */
package com.zendanix.edge.platform.core.common.plugin.base;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class AbstractEdgeBaseNonUIPlugin extends Plugin {

	public <E> E getServiceReference(Class<E> service) {
		 BundleContext context = this.getBundle().getBundleContext();
	        
	        if (context == null)  {
                return null;  
	        }
	        
	        ServiceReference reference = context.getServiceReference(service.getName());

	        if (reference == null)  {
	            return null;  
	        }
	        
	        context.ungetService(reference);
	        return (E) context.getService(reference);
	}
}
