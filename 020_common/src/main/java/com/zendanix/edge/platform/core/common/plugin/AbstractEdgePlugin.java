/*
 * Base bundle activator that gives subclasses the branding, REST and pub-sub OSGi services through
 * service trackers opened on first use. It also offers static helpers for workbench services and
 * bundle resource URLs. Each tracker is created lazily by its getter and closed in stop before the
 * base class stops. The profile and config getters only narrow the base class's result by cast.
 */
package com.zendanix.edge.platform.core.common.plugin;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBasePlugin;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.pubsub.IPubSubService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IEvaluationService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Edge specific bundle start point. Gives access to platform services
 * through service trackers.
 * 
 */
public abstract class AbstractEdgePlugin extends AbstractEdgeBasePlugin {

	private static final String BRANDING_SERVICE = IBrandingService.class.getName();
	private static final String REST_SERVICE = IRestService.class.getName();
	private static final String PUBSUB_SERVICE = IPubSubService.class.getName();

	private ServiceTracker brandingServiceTracker;
	private ServiceTracker pubSubServiceTracker;
	private ServiceTracker profileServiceTracker;
	private ServiceTracker restServiceTracker;

	@Override
	public void stop(BundleContext context) throws Exception {
		// A tracker whose getter never ran is still null and is skipped.
		if (brandingServiceTracker != null) {
			brandingServiceTracker.close();
		}
		
		if (profileServiceTracker != null) {
			profileServiceTracker.close();
		}

		if (pubSubServiceTracker != null) {
			pubSubServiceTracker.close();
		}

		if (restServiceTracker != null) {
			restServiceTracker.close();
		}
		
		super.stop(context);
	}

	/**
	 * Opens the tracker on the first call, with no customizer. getService returns null while no
	 * branding service is registered, so callers must handle null.
	 */
	public IBrandingService getBrandingService() {
		if (brandingServiceTracker == null) {
			brandingServiceTracker = new ServiceTracker(getBundleContext(), BRANDING_SERVICE, null);
			brandingServiceTracker.open();
		}
		return (IBrandingService) brandingServiceTracker.getService();
	}

	public IRestService getRestService() {
		if (restServiceTracker == null) {
			restServiceTracker = new ServiceTracker(getBundleContext(), REST_SERVICE, null);
			restServiceTracker.open();
		}
		return (IRestService) restServiceTracker.getService();
	}

	@Override
	public IProfileService getProfileService() {
		// Casts the base result so callers get the Edge profile type without casting it
		// themselves.
		return (IProfileService)super.getProfileService();
	}

	public IPubSubService getPubSubService() {
		if (pubSubServiceTracker == null) {
			pubSubServiceTracker = new ServiceTracker(getBundleContext(), PUBSUB_SERVICE, null);
			pubSubServiceTracker.open();
		}
		return (IPubSubService) pubSubServiceTracker.getService();
	}

	public static ICommandService getCommandService() {
		return getWorkbenchService(ICommandService.class);
	}
	
	public static IHandlerService getHandlerService() {
		return getWorkbenchService(IHandlerService.class);
	}

	public static IEvaluationService getEvaluationService() {
		return getWorkbenchService(IEvaluationService.class);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getWorkbenchService(Class<T> clazz) {
		// Returns null when there is no active workbench window, for example before a window opens
		// or when called outside the UI thread.
		IWorkbenchWindow wnd = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (wnd != null) {
			return (T) wnd.getService(clazz);
		}
		return null;
	}

	/**
	 * Looks for filePath inside the named bundle first, and if it is not found there, tries
	 * filePath as a complete URL. So "icons/a.png" missing from the bundle yields null because it
	 * has no protocol, while "file:/tmp/a.png" is parsed as given. Either argument being null
	 * throws IllegalArgumentException.
	 */
	public static URL getURL(String pluginId, String filePath) {
		if ((pluginId != null) && (filePath != null)) {
			Bundle bundle = Platform.getBundle(pluginId);
			URL url = FileLocator.find(bundle, new Path(filePath), null);
			if (url == null) {
				try {
					url = new URL(filePath);
				} catch (MalformedURLException e) {
					url = null;
				}
			}
			return url;
		}
		throw new IllegalArgumentException();
	}
	
	@Override
	public IConfigService getConfigService(){
		return (IConfigService)super.getConfigService();
	}
}
