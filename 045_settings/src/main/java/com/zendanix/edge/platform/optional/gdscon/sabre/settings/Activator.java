/*
 * Plug-in activator that, on start, registers a JniDeployService as an OSGi service and opens a
 * tracker for it. It then copies old connection preferences from the emulator plug-in's
 * instance-scoped store when the current store is incomplete, and on Windows asks the tracked
 * service to deploy the JNI library. Other classes reach the running plug-in through getDefault,
 * and its preference store is the state shared by the migration, the deploy service and
 * ConnectionPreferencesManager. The service must be registered and the tracker opened before
 * deployment, because deployJniLibrary looks the service up through the tracker; stop closes the
 * tracker and unregisters the service.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal.AbstractConnectionPageUtils;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal.JniDeployService;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.Util;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractEdgePlugin {
	
	/**
	 * The plug-in instance.
	 */
	private static Activator instance;
	
	/**
	 * The ID of the emulator's application plug-in.
	 */
	private static final String EMULATOR_ID = "com.zendanix.edge.app.emulator"; //$NON-NLS-1$

	/**
	 * Plug-in ID.
	 */
	public static String ID = "com.zendanix.edge.platform.optional.gdscon.sabre.settings"; //$NON-NLS-1$

	/**
	 * Key under which ConnectionPreferencesManager uploads the synchronized connection
	 * preferences.
	 */
	public static final String PREFERENCE_SERVICE_KEY = "com.zendanix.edge.platform.optional.gdscon.sabre"; //$NON-NLS-1$

	/**
	 * Opened in start and closed in stop; getJniDeployService reads the service through it.
	 */
	private ServiceTracker jniDeployServiceTracker;
	
	/**
	 * Kept only so stop can withdraw the service registered in start.
	 */
	private ServiceRegistration jniDeployServiceReg;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
	
		// Must be set before the JniDeployService is created and before migration, since
		// JniDeployService and AbstractConnectionPageUtils call getDefault in their static logger
		// initializers, and the migration reads the store through getDefault.
		instance = this;
		
		IJniDeployService jniDeployService = new JniDeployService();
		jniDeployServiceReg = context.registerService(IJniDeployService.class.getName(), jniDeployService, null);
		jniDeployServiceTracker = new ServiceTracker(context,  IJniDeployService.class.getName(), null);
		// The tracker reports services only once it is opened, so this must happen before
		// deployJniLibrary looks the service up.
		jniDeployServiceTracker.open();

		// migrate the old preferences, if any
		migratePreferencesFromEmulatorStore();

		// the JNI library is deployed on Windows only
		if (Util.isWindows()) {
			deployJniLibrary();
		}
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		jniDeployServiceTracker.close();
		jniDeployServiceReg.unregister();
		super.stop(context);
	}
	
	/**
	 * Returns the default instance of this plug-in
	 * @return the plug-in instance
	 */
	public static Activator getDefault() {
		// Null until start assigns it.
		return instance;
	}

	public IJniDeployService getJniDeployService() {
		return (IJniDeployService) jniDeployServiceTracker.getService();
	}

	private void migratePreferencesFromEmulatorStore() {
		// Runs only when the current store lacks a required key, so a complete store is never
		// overwritten with the old values.
		if (!AbstractConnectionPageUtils.migratedSuccessfully()) {
			IPreferenceStore srcStore = new ScopedPreferenceStore(new InstanceScope(), EMULATOR_ID);
			IPreferenceStore destStore = Activator.getDefault().getPreferenceStore();

			// copy the old settings to the new ones
			copyFromStore(srcStore, destStore);
		}
	}
	
	private void copyFromStore(IPreferenceStore srcStore, IPreferenceStore destStore) {
		
		if (srcStore == null || destStore == null) {
			return;
		}
		
		// connection type and ta type
		String connType = srcStore.getString(ConnectionPreferencesConsts.CONN_TYPE_KEY);
		// Blank or absent values are skipped so the new store keeps what it had; e.g. an old store
		// holding only a conn type copies that one key and nothing else.
		if (!"".equals(connType)) { //$NON-NLS-1$
			destStore.setValue(ConnectionPreferencesConsts.CONN_TYPE_KEY, connType);
		}
		String taType = srcStore.getString(ConnectionPreferencesConsts.TA_TYPE_KEY);
		if (!"".equals(taType)) { //$NON-NLS-1$
			destStore.setValue(ConnectionPreferencesConsts.TA_TYPE_KEY, taType);
		}

		// copy lniata if it exists in the old preference store
		String lniata = srcStore.getString(ConnectionPreferencesConsts.LNIATA_KEY);
		if (!"".equals(lniata)) { //$NON-NLS-1$
			destStore.setValue(ConnectionPreferencesConsts.LNIATA_KEY, lniata);
		}
	}

	private void deployJniLibrary() {
		// Null when the tracker holds no service, in which case deployment is skipped without any
		// message.
		IJniDeployService jniDeployService = getJniDeployService();
		if (jniDeployService != null) {
			jniDeployService.deploy();
		}
	}
}
