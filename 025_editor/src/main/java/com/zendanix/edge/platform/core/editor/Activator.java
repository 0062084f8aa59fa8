/*
 * Manages the editor plug-in's lifecycle. On start it records the shared instance and logger,
 * starts launcher tracking and publishes an EditorService in the OSGi registry. On stop it clears
 * the instance and withdraws that registration, so getDefault returns null outside that window;
 * getService reads from the running workbench.
 */
package com.zendanix.edge.platform.core.editor;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.editor.internal.EditorAppLauncher;
import com.zendanix.edge.platform.core.editor.internal.EditorService;
import com.zendanix.edge.platform.core.editor.services.IEditorService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractEdgePlugin {
	/** The plug-in ID */
	public static final String ID = "com.zendanix.edge.platform.core.editor";

	/**
	 * Registering under the interface's qualified name lets consumers look the service up by
	 * IEditorService rather than by the implementation class.
	 */
	private static final String EDITOR_SERVICE = IEditorService.class.getName();

	private static ILoggerService logger;

	/** The plug-in instance. */
	private static Activator instance;

	/** The editor service. */
	private IEditorService editorService;

	/**
	 * Kept from start so stop can unregister it; stop calls it without a check, so it relies on
	 * start having reached the registration.
	 */
	private ServiceRegistration editorServiceRegistration;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Set right after super.start so code reached from the steps below can already call
		// getDefault.
		instance = this;
		logger = getLoggerService();
		logger.info("Editor Applications Core (" + getBundleVersion() + ") plug-in starting");

		EditorAppLauncher.getInstance().track();

		editorService = new EditorService();
		editorServiceRegistration = context.registerService(EDITOR_SERVICE, editorService, null);

		logger.info("Editor Applications Core (" + getBundleVersion() + ") plug-in started");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		instance = null;
		editorServiceRegistration.unregister();
		logger.info("Editor Applications Core (" + getBundleVersion() + ") plug-in stopped");
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return instance;
	}

	/**
	 * Gets a service from the workbench.
	 *
	 * @param clazz Service to get
	 * @return Service
	 */
	public static <T> T getService(final Class<T> clazz) {
		return (T) PlatformUI.getWorkbench().getService(clazz);
	}
}
