/*
 * Resolves the browser context directory under the Eclipse workspace root and starts the bundle as
 * a plugin. The directory name comes from the libs bundle's Activator. The first time a given
 * directory is missing, it is created and any sibling entry whose name starts with "jxbrowser" is
 * deleted. Only the newest context directory therefore stays beside it.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBasePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractEdgeBasePlugin {

    public static String BROWSER_PROPERTY_TESTER_NAMESPACE = "com.zendanix.edge.platform.optional.browser";
    public static final String PLUGIN_ID = "com.zendanix.edge.platform.optional.jxbrowser"; //$NON-NLS-1$
    private static Activator instance;

    @Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault() returns null until start has run, so static users such as
		// BackwardCompatibilityManager need the bundle to be started first.
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static Activator getDefault() {
		return instance;
	}

	public File getJxBrowserContextDir() {
		// The path is the workspace root location plus the name supplied by the libs Activator.
		File file = new File (ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), com.zendanix.edge.platform.optional.jxbrowser.libs.Activator.getJxBrowserContextDirectory());
		// The directory is replaced only when it is absent. An existing directory is returned
		// unchanged and its siblings are kept.
		if (!file.exists()) {
			replaceJxBrowserUserDataDir(file.toPath());
		}
		return file;
	}

	/**
	 * Creates the current jxbrowser context directory and deletes all other
	 * jxbrowser* dirs next to it.
	 *
	 * @param currentJxBrowserUserDataDirPath - current jx browser context directory
	 */
	protected void replaceJxBrowserUserDataDir(Path currentJxBrowserUserDataDirPath) {
		try {
			// If this throws, for example because the directory already exists or its parent is
			// missing, the sibling cleanup is skipped. A warning is logged and the caller still
			// gets the path.
			Files.createDirectory(currentJxBrowserUserDataDirPath);
			Files.list(currentJxBrowserUserDataDirPath.getParent()).forEach(path -> {
				// Any sibling named jxbrowser* is deleted, such as an old context directory left
				// by an earlier browser version. The directory just created is excluded.
				if (path.getFileName().toString().startsWith("jxbrowser") && !path.equals(currentJxBrowserUserDataDirPath)) {
					try {
						FileUtils.deleteDirectory(path.toFile());
					}
					catch (IOException ex) {
						// A failed deletion is only logged, and the loop goes on to the other
						// entries.
						instance.getLoggerService().warning("Unable to delete " + path);
					}
				}
			});
		}
		catch (IOException e) {
			instance.getLoggerService().warning("Unable to create JxBrowser user data directory " + currentJxBrowserUserDataDirPath);
		}
	}
}
