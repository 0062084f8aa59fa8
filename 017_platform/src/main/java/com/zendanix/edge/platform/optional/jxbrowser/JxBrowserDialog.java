/*
 * Hosts an embedded Chromium browser for sign-on pages inside an SWT composite and prepares its
 * environment. createBrowser builds the engine, browser and view that the instance methods for
 * loading, proxy setup and popups then use, so it has to run first. After every frame load, popup
 * handling is registered and a configured URL prefix is put into the frame's session storage.
 * Static helpers size and center the dialog, decide whether the Chromium copy is needed, and
 * choose a per-environment, per-profile data directory whose path they store in a system property.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.ScreenUtils;
import com.zendanix.edge.platform.core.sso.internal.Messages;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.view.swt.BrowserView;

import java.awt.Desktop;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class JxBrowserDialog {
	protected static final ILoggerService logger = Activator.getDefault().getLoggerService();
	/**
	 * Name of the system property that setupJxBrowserContextDir fills with the chosen data
	 * directory.
	 */
	public static String JXBROWSER_CONTEXT_DIRECTORY_PATH = "jxbrowser.context.directory";

	protected Engine engine;
	public Browser browser;
	protected BrowserView view;

	protected static final String SRW_WEB_URL_PREFIX = "srwWebUrlPrefix";
	protected static final String CANNOT_USE_EXTERNAL_BROWSER = "Cannot open page in external/system browser: %s";
	
	/**
	 * System properties naming the debugging port; the slap one wins over the dynamo one, and 9222
	 * is used when neither is set.
	 */
	protected static final String DYNAMO_TESTING_REMOTE_DEBUGGING_PORT = "dynamo_testing_remote_debugging_port";
	protected static final String SLAP_TESTING_REMOTE_DEBUGGING_PORT = "slap_testing_remote_debugging_port";
	protected static final int DEFAULT_REMOTE_DEBBUGING_PORT = 9222;

	
	/**
	 * Switches go into the builder before build, so remote debugging, turned on by a system
	 * property, takes effect; the allow-origins switch lets DevTools clients from localhost on
	 * that port connect.
	 */
	public void createBrowser(Composite composite, EngineOptions.Builder platformDependentOptions) {
		if(isRemoteDebuggingEnabled() ) {
			platformDependentOptions.addSwitch("--remote-allow-origins=http://localhost:" +  getDebuggingPort());
			platformDependentOptions.remoteDebuggingPort(getDebuggingPort());
		}
		
		// create JxBrowser Engine
		engine = Engine.newInstance(platformDependentOptions.build());
		// create JxBrowser Browser
		browser = engine.newBrowser();

		// create JxBrowser BrowserView
		view = BrowserView.newInstance(composite, browser);
		Dimension screenSize = getBrowserDimension();
	    view.setSize((int) screenSize.getWidth(), (int) screenSize.getHeight());
	    
	    
	    // Runs after each frame finishes loading: the popup callbacks are installed again, and the
	    // frame's session storage gets VAR_SRW_URL from local configuration.
	    browser.navigation().on(FrameLoadFinished.class, (e) -> {
	    	setPopupOpener();
            e.frame().sessionStorage().putItem("VAR_SRW_URL", getLocalConfigProperty(SRW_WEB_URL_PREFIX));
        });
	}
	
	protected String getLocalConfigProperty(final String property) {
        return getConfigProperty(property, "com.zendanix.edge.platform.core.sso");
    }
	
	/**
	 * A missing key is logged and yields null; other exceptions from the config service propagate.
	 */
	protected String getConfigProperty(final String property, final String bundleSymbolicName) {
        final ILoggerService loggerService = Activator.getDefault().getLoggerService();
        final IConfigService configService = Activator.getDefault().getConfigService();
        String prop = null;
        try {
            prop = configService.getLocalProperty(property, bundleSymbolicName);
        } catch (ConfigKeyNotFoundException e) {
            loggerService.warning("Property: " + property + " not found in configuration.");
        }
        
        return prop;
    }
	
	public void setupProxy() {
		JxBrowserUtils.setupProxy(engine);
	}
	
	public void loadUrl(String url) {
	
		logger.info(String.format("[JXBS] Loading URL = %s", url));
		browser.navigation().loadUrl(url);
	}
	
	public void loadHtml(String html) {	
		browser.navigation().loadHtml(html);
	}
	
	/**
	 * True only on Windows, and only when running under the launcher profile.
	 */
	public static boolean isChromiumCopyNeeded() {
		if(isLauncher()) {
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
		    	return true;
		    }
		}
	    
		return false;
	}

	protected static boolean isLauncher() {
		// The launcher is recognized by a workspace location path containing
		// "DefaultProfile.profile"; no location means false.
		if(Platform.getLocation() != null && Platform.getLocation().toString().contains("DefaultProfile.profile")) {
			return true;
		}
		return false;
	}
	
	/**
	 * On Windows the width is half the screen: a 1920x1080 screen gives 960x756, and 1920x1050
	 * gives 960x830 because short, wide screens lose a fixed 220 pixels. Elsewhere a 1280x800
	 * screen gives 900x610.
	 */
	public Dimension getBrowserDimension() {
	    
	    final double screenWidth = ScreenUtils.getWidth();
	    final double screenHeight = ScreenUtils.getHeight();
	    double width, height;
	    if (ScreenUtils.isWindowsDisplay()) {	    
        	width = screenWidth * 0.5;
        	height = (screenHeight < 1080 && screenWidth > 1600) ? (screenHeight - 220) : screenHeight * 0.7;
	    } else {
        	width = (screenWidth < 1024) ? (screenWidth - 190) : 900;
        	height = (screenHeight < 1080) ? (screenHeight - 190) : 800;
	    }
		
	    return new Dimension((int)width, (int)height);
	}
	
	/**
	 * Centers the given size, so 960x756 on a 1920x1080 screen starts at (480, 162).
	 */
	public static Point getBrowserInitialLocation(final Point initialSize) {
	    final double x =  ((ScreenUtils.getWidth() - initialSize.x) * 0.5);
	    final double y = ((ScreenUtils.getHeight() - initialSize.y) * 0.5);

	    return new Point((int)x, (int)y);
	}
	
	public static String getBrowserTitle() {
	    return Messages.dialog_title;	    
	}
	
	public void setPopupOpener() {
		browser.set(CreatePopupCallback.class, (params) -> {
		    return CreatePopupCallback.Response.create();
		  });
		
		// Each popup request keeps its target URL and installs an open callback that hands that
		// URL to the system browser; the popup itself is still created and allowed to open.
		browser.set(CreatePopupCallback.class, (params) -> {
			  String url = params.targetUrl();
			  // Overrides the OpenPopupCallback on the current Browser instance
			  browser.set(OpenPopupCallback.class, (popupParams) -> {
				  openInExternalBrowser(url);
			    return OpenPopupCallback.Response.proceed();
			  });

			  return CreatePopupCallback.Response.create();
			});
	}

	/**
	 * Every failure is only logged, with a suffix naming whether the desktop or its browse action
	 * is unsupported.
	 */
	private void openInExternalBrowser(String url) {
		if (Desktop.isDesktopSupported()){
		    Desktop desktop = Desktop.getDesktop();
		    if(desktop.isSupported(Desktop.Action.BROWSE)) {
		    	try {
		    		desktop.browse(new URI(url));
		    	} catch (IOException | URISyntaxException e) {
		    		logger.warning(String.format(CANNOT_USE_EXTERNAL_BROWSER, url), e);
				}
		    }
		    else
	    	{
				logger.warning(String.format(CANNOT_USE_EXTERNAL_BROWSER, url) + " - Desktop.Action.BROWSE not supported");
	    	}
		}
		else
		{
			logger.warning(String.format(CANNOT_USE_EXTERNAL_BROWSER, url) + " - Desktop is not supported");
		}
	}

	/**
	 * True only when the slap_debugging_enabled system property equals "true", ignoring case.
	 */
	public boolean isRemoteDebuggingEnabled(){
		return Boolean.getBoolean("slap_debugging_enabled");
	}
	
	public int getDebuggingPort(){
		return Integer.getInteger(SLAP_TESTING_REMOTE_DEBUGGING_PORT, Integer.getInteger(DYNAMO_TESTING_REMOTE_DEBUGGING_PORT, DEFAULT_REMOTE_DEBBUGING_PORT));
	}
	
	public static void setupJxBrowserContextDir() {
		File file;
		// On Windows the directory sits under LOCALAPPDATA, then under fixed folder names, "SR"
		// plus envName, and a PCC_agentId or DefaultProfile folder; elsewhere it sits under the
		// workspace location.
		if(Util.isWindows()) {
			final StringBuilder dirname = new StringBuilder();
			dirname.append(System.getenv("LOCALAPPDATA")).append(File.separator);
			dirname.append("Sabre").append(File.separator);
			dirname.append("JxBrowser").append(File.separator);
			
			// Without envName the folder is just "SR".
			String env = "SR";
			try {
				env += Activator.getDefault().getConfigService().getLocalProperty("envName", "com.zendanix.edge.platform.core.config");
			} catch (ConfigKeyNotFoundException e) {
				logger.warning("Property: envName not found in configuration");
			}
			dirname.append(env).append(File.separator);
			
			final String profile = (Activator.getDefault().getProfileService().getPcc() != null) ?	
					Activator.getDefault().getProfileService().getPcc() + "_" + Activator.getDefault().getProfileService().getAgentId()
				:	"DefaultProfile";
			
			dirname.append(profile);
			
			file  = new File(dirname.toString(), com.zendanix.edge.platform.optional.jxbrowser.libs.Activator.getJxBrowserContextDirectory());
		} else {
			file = new File(Platform.getLocation().toFile(), com.zendanix.edge.platform.optional.jxbrowser.libs.Activator.getJxBrowserContextDirectory()); 
		}
		
        // Only a newly chosen directory triggers creation and the removal of older sibling data
        // directories.
        if (!file.exists()) {
        	replaceJxBrowserUserDataDir(file.toPath());
        }
        
        // On macOS with a non-default profile the property keeps whatever value it had and is only
        // logged; in every other case it is set to this directory.
        if(Util.isMac() && (!file.toString().contains("DefaultProfile"))) {
            final String path = System.getProperty(JXBROWSER_CONTEXT_DIRECTORY_PATH);
            if(path == null) {
            	logger.info("JxBrowser context directory not set in default profile.");
            } else {
            	logger.info("JxBrowser context directory set in default profile to: " + path);	
            }
        } else {
            System.setProperty(JXBROWSER_CONTEXT_DIRECTORY_PATH, file.getAbsolutePath());
            logger.info("JxBrowser context directory set to: " + System.getProperty(JXBROWSER_CONTEXT_DIRECTORY_PATH));
        }
	}
	
	/**
	 * Creates the directory, then deletes each sibling whose name starts with "jxbrowser" except
	 * this one; a failed delete is logged and the rest continue, and a failed create or listing is
	 * logged without rethrowing.
	 */
	protected static void replaceJxBrowserUserDataDir(Path currentJxBrowserUserDataDirPath) {
		try {
			Files.createDirectories(currentJxBrowserUserDataDirPath);
			// remove all other jxbrowser_Context data from previous sessions  
			Files.list(currentJxBrowserUserDataDirPath.getParent())
			.forEach(p2 -> {
				if(p2.getFileName().toString().startsWith("jxbrowser") && !p2.equals(currentJxBrowserUserDataDirPath)) {
					try {
						FileUtils.deleteDirectory(p2.toFile());
					} catch (IOException e1) {
						logger.warning("Unable to delete " + p2);
					}
				}
			});
		} catch (IOException e) {
			logger.warning("Unable to create JxBrowser user data directory " + currentJxBrowserUserDataDirPath);
		}
	}
}
