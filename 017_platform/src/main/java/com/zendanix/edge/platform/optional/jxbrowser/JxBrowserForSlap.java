/*
 * Sets up a JxBrowser engine and browser inside an SWT composite for a sign-in dialog.
 * createBrowser picks the UI language, chooses an incognito or on-disk profile from a system
 * property, and serves bundled pages through a custom bundleentry scheme. It may also point the
 * engine at a copied Chromium folder and wipes stored site and password files, all before the
 * engine is built. After that it attaches the header callback, navigation logging and input and
 * password callbacks. It relies on the engine, browser, view and logger inherited from
 * JxBrowserDialog, which close later releases.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.ScreenUtils;
import com.zendanix.edge.platform.core.sso.internal.Messages;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.jxbrowser.protocolhandler.BundleEntryProtocolHandler;
import com.zendanix.edge.platform.optional.jxbrowser.protocolhandler.ProtocolHandlerWrapper;
import com.zendanix.edge.platform.optional.jxbrowser.protocolhandler.ProtocolRequest;
import com.zendanix.edge.platform.optional.jxbrowser.protocolhandler.ProtocolResponse;
import com.teamdev.jxbrowser.browser.callback.SavePasswordCallback;
import com.teamdev.jxbrowser.browser.callback.SaveUserDataProfileCallback;
import com.teamdev.jxbrowser.browser.callback.UpdatePasswordCallback;
import com.teamdev.jxbrowser.browser.callback.UpdateUserDataProfileCallback;
import com.teamdev.jxbrowser.browser.callback.input.PressKeyCallback;
import com.teamdev.jxbrowser.browser.callback.input.PressMouseCallback;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.navigation.event.FrameDocumentLoadFinished;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadStarted;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationRedirected;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.navigation.event.NavigationStopped;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.ui.KeyCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class JxBrowserForSlap extends JxBrowserDialog {

	
	/**
	 * Reports the Chromium copy outcome; prepareChromiumCopy is its only reader.
	 */
	private IBAInstrumenationEventHandler baInstrumentationEventHandler;
	
	/**
	 * Keys must match exactly, so "zh_TW" gets CHINESE_TAIWAN while a hyphenated "zh-TW" finds no
	 * entry and falls back to ENGLISH_US in createBrowser.
	 */
	private Map<String, Language> srToJxBrowserLanguagesMap = new HashMap<>();

	protected static final String JAVA_VERSION = "java.version";	

	public JxBrowserForSlap() {
		// Takes the handler from the plugin activator singleton.
		this(Activator.getDefault().getBAInstrumentationEventHandler());
	}
	
	public JxBrowserForSlap(IBAInstrumenationEventHandler instrumentationEventHandler) {

		srToJxBrowserLanguagesMap.put("de",Language.GERMAN);
		srToJxBrowserLanguagesMap.put("en",Language.ENGLISH_US);
		srToJxBrowserLanguagesMap.put("es",Language.SPANISH_SPAIN);
		srToJxBrowserLanguagesMap.put("fr",Language.FRENCH);
		srToJxBrowserLanguagesMap.put("it",Language.ITALIAN);
		srToJxBrowserLanguagesMap.put("ko",Language.KOREAN);
		srToJxBrowserLanguagesMap.put("ja",Language.JAPANESE);
		srToJxBrowserLanguagesMap.put("pt",Language.PORTUGUESE_PORTUGAL);
		srToJxBrowserLanguagesMap.put("ru",Language.RUSSIAN);
		srToJxBrowserLanguagesMap.put("tr",Language.TURKISH);
		srToJxBrowserLanguagesMap.put("zh",Language.CHINESE);
		srToJxBrowserLanguagesMap.put("zh_TW",Language.CHINESE_TAIWAN);
	
		baInstrumentationEventHandler = instrumentationEventHandler;
		
	}
	
	/**
	 * Order matters here: the Chromium folder, the java.version property and the profile cleanup
	 * are all settled before createBrowser(composite, builder) starts the engine. The header
	 * callback and the browser callbacks come after it, because they need the engine and browser
	 * it creates.
	 */
	public void createBrowser (Composite composite, ReceiveHeadersCallback receiveHeadersCallback, String srLanguage, boolean isReSignInMode, boolean isSiMaskMode) {

		if(Util.isWindows()) {
			// Runs only on Windows in re-sign-in or mask mode, and before the context-directory
			// property is read below.
			if(isReSignInMode || isSiMaskMode) {
				setupJxBrowserContextDir();
			}
		}
		
		JxBrowser.fixPlatformSpecificIssues();
		
		// A null or unmapped code falls back to English; for example "pl" has no entry, so the
		// engine uses ENGLISH_US.
		Language jxBrowserLanguage = srToJxBrowserLanguagesMap.get(srLanguage) == null ? Language.ENGLISH_US : srToJxBrowserLanguagesMap.get(srLanguage);
		EngineOptions.Builder builder = EngineOptions.newBuilder(JxBrowser.geDefaultBrowserType())
			.licenseKey(LicenseReader.readLicense())
			.language(jxBrowserLanguage);
		
		// Without the property the profile is incognito and nothing persists on disk. With it, the
		// profile lives in that directory, which is the same one the pre-start cleanup clears.
		if(System.getProperty(JXBROWSER_CONTEXT_DIRECTORY_PATH) == null) {
			builder.enableIncognito();
		}
		else {
			builder.userDataDir(Paths.get(System.getProperty(JXBROWSER_CONTEXT_DIRECTORY_PATH)));
		}
		
		builder.disableSandbox();

		String netLogSwitch = JxBrowserNetLogUtils.getNetLogSwitch();
		// The netlog switch is added only when the netlog.file property names a path.
		if (netLogSwitch != null) {
			builder.addSwitch(netLogSwitch);
		}
		
		// Every request on the bundleentry scheme is answered by the bundle handler instead of
		// going to the network.
		builder.addScheme(Scheme.of("bundleentry"), params -> {

			ProtocolHandlerWrapper handler = new ProtocolHandlerWrapper(new BundleEntryProtocolHandler(Activator.getDefault().getLoggerService()) {
				@Override
				public ProtocolResponse onRequest(ProtocolRequest request) {
					ProtocolResponse protocolRs = super.onRequest(request);
					// Only pages whose URL ends in error.html get every %title% and %message%
					// placeholder replaced with the localized not-authorized text. The body is
					// decoded and re-encoded as UTF-8.
					if(request.getUrl().endsWith("error.html")) {
						String content = new String(protocolRs.getData(), StandardCharsets.UTF_8);
						String newContent = content.replace("%title%", Messages.dialog_errors_error_notauth_title)
							.replace("%message%", Messages.dialog_errors_error_notauth_message);
						protocolRs.setData(newContent.getBytes(StandardCharsets.UTF_8));
					}
					return protocolRs;	
				}
			}); 
			return InterceptUrlRequestCallback.Response.intercept(handler.onRequest(params));
		});
		
		if(isChromiumCopyNeeded()) {
			// The engine loads Chromium from the copy that prepareChromiumCopy returns.
			builder.chromiumDir(prepareChromiumCopy());
		}
		
		fixJavaVersion();
		clearPersistedBrowserDataBeforeEngineStart();

		createBrowser(composite, builder);

		// Set on the engine's network after creation, because the engine exists only from here on.
		engine.network().set(ReceiveHeadersCallback.class, receiveHeadersCallback);
		
		if(isLauncher()) {		
			// In the launcher, the Chromium path property is cleared once the engine has been
			// built from it.
			System.clearProperty(com.zendanix.edge.platform.optional.jxbrowser.libs.Activator.CHROMIUM_PATH_PROPERTY);
		}
		
		addNavigationLogs();
		
		// isReSignInMode decides whether local storage stays enabled.
		addBrowserCallbacks(composite, isReSignInMode);
		
	}

	/**
	 * Logs each navigation and frame event under the [JXBS] prefix, adding the URL and error or
	 * flag details where the event carries them.
	 */
	private void addNavigationLogs() {
		browser.navigation().on(LoadStarted.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString());
		});
		
		browser.navigation().on(LoadFinished.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString());
		});
		
		browser.navigation().on(NavigationStarted.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString() + " -> " + event.url());
		});
		
		browser.navigation().on(NavigationStopped.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString());
		});
		
		browser.navigation().on(NavigationRedirected.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString() + " -> " + event.destinationUrl());
		});
		
		browser.navigation().on(NavigationFinished.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString() + " -> " + event.url() + "; error page = "+ event.isErrorPage() +"; fragment navigation = "+ event.isFragmentNavigation() +"; in main frame = "+ event.isInMainFrame() +"; same document = "+ event.isSameDocument() +"; server redirect = "+ event.isServerRedirect());
		});
		
		browser.navigation().on(FrameLoadFinished.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString() + " -> " + event.url());
		});
		
		browser.navigation().on(FrameLoadFailed.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString() + " -> " + event.url() + "; name = " + event.error().name() + "; friendly name = " + event.error().toString());
		});
		
		browser.navigation().on(FrameDocumentLoadFinished.class, event -> {
			logger.info("[JXBS] " + event.getClass().toString());
		});
	}

	private void addBrowserCallbacks(Composite composite, boolean isReSignInMode) {
		// On Windows displays, F11 pressed inside the page is re-sent as an SWT KeyDown on the
		// composite, and the key still reaches the page.
		if(ScreenUtils.isWindowsDisplay()) {
			browser.set(PressKeyCallback.class, params -> {
				if(params.event().keyCode() == KeyCode.KEY_CODE_F11) {
					// asyncExec moves the widget work onto the SWT UI thread, the only thread that
					// may notify widget listeners.
					Display.getDefault().asyncExec(() -> {
						Event e = new Event();
						e.keyCode = SWT.F11;
						composite.notifyListeners(SWT.KeyDown, e);
					});					
				}
				return PressKeyCallback.Response.proceed();
			});
		}
		
		// Each mouse press is mirrored to the composite as a MouseDown carrying the browser's
		// coordinates, and the press still reaches the page.
		browser.set(PressMouseCallback.class, params -> {
			Display.getDefault().asyncExec(()->{	
				Event e = new Event();
				e.x = params.event().location().x();
				e.y = params.event().location().y();
				composite.notifyListeners(SWT.MouseDown, e);
			});
			
			return PressMouseCallback.Response.proceed();
		});

		
		// Prompts to save new passwords are always declined and password updates ignored, while
		// autofill profile data is both saved and updated.
		browser.set(SavePasswordCallback.class, (params, tell) -> {
			tell.neverSave();
		});		 
		browser.set(UpdatePasswordCallback.class, (params, tell) -> {
			tell.ignore();
		});
		browser.set(SaveUserDataProfileCallback.class, (params, tell) -> {
			tell.save();
		});
		browser.set(UpdateUserDataProfileCallback.class, (params, tell) -> {
			tell.update();
		});
		// Runs before autofill is enabled. It disables local storage unless in re-sign-in mode and
		// empties cookies and the HTTP cache.
		clearLocalData(isReSignInMode);
		browser.profile().preferences().enableAutofill();
	}

	/**
	 * Clears saved passwords and site storage from the Chromium profile directory <b>before</b> the engine starts.
	 *
	 * <ul>
	 *   <li>{@code Login Data*} files hold password-manager data.</li>
	 *   <li>{@code Local Storage} and {@code Session Storage} hold site data.</li>
	 * </ul>
	 * Cache and cookies are cleared after engine creation via JxBrowser's public profile APIs.
	 */
	private void clearPersistedBrowserDataBeforeEngineStart() {
		String profileDirPath = System.getProperty(JXBROWSER_CONTEXT_DIRECTORY_PATH);
		// No property means the profile is incognito, so there are no files to remove.
		if (profileDirPath == null) {
			return;
		}

		// Chromium keeps its default profile under the "Default" subfolder.
		Path defaultProfile = Paths.get(profileDirPath, "Default");

		// Site storage: Local Storage + Session Storage.
		deleteDirectoryQuietly(defaultProfile.resolve("Local Storage"), "Local Storage");
		deleteDirectoryQuietly(defaultProfile.resolve("Session Storage"), "Session Storage");
		// Password manager profile: drop saved logins.
		deleteFileByPrefix(defaultProfile, "Login Data");
	}

	private void deleteDirectoryQuietly(Path directory, String label) {
		// A missing directory is a no-op. A failed delete is only logged, so engine start goes
		// ahead.
		if (!Files.exists(directory)) {
			return;
		}
		try {
			FileUtils.deleteDirectory(directory.toFile());
			logger.info("Cleared " + label + " from JxBrowser profile: " + directory);
		} catch (IOException e) {
			logger.warning("Unable to clear " + label + " from JxBrowser profile: " + directory + " — " + e.getMessage());
		}
	}

	/**
	 * Deletes all files in {@code profileDir} whose name starts with {@code prefix}.
	 */
	private void deleteFileByPrefix(Path profileDir, String prefix) {
		// Matches names such as "Login Data" and "Login Data-journal". Per-file and listing
		// failures are logged rather than thrown.
		if (!Files.exists(profileDir)) {
			return;
		}
		try {
			Files.list(profileDir).filter(p -> p.getFileName().toString().startsWith(prefix))
					.forEach(p -> {
						try {
							FileUtils.deleteQuietly(p.toFile());
							logger.info("Cleared password file from JxBrowser profile: " + p);
						} catch (Exception e) {
							logger.warning("Unable to clear password file from JxBrowser profile: " + p + " — " + e.getMessage());
						}
					});
		} catch (IOException e) {
			logger.warning("Unable to list files in JxBrowser profile: " + profileDir + " — " + e.getMessage());
		}
	}

	private void clearLocalData(boolean isReSignInMode) {
		// Cookies and the HTTP cache are always cleared, but local storage is disabled only
		// outside re-sign-in mode.
		if(!isReSignInMode) {
			browser.settings().disableLocalStorage();	
		}
		browser.profile().cookieStore().deleteAll();
		browser.profile().httpCache().clear();
	}
	
	public void close() {
		// Passing false also disables local storage. The view is disposed only if it exists and is
		// still alive, and the engine closes last.
		clearLocalData(false);
		if(view != null && !view.isDisposed()) {
			view.dispose();
		}	
		engine.close();
	}
	
	/**
	 * Copies the Chromium folder to a shared location and returns the chromium path inside the
	 * copy.
	 */
	protected Path prepareChromiumCopy() {
		
		String message = "";
		boolean jxBrowserLibsCopyPathExists = false;
	    Path jxBrowserLibsPath = 
		  Paths.get(System.getProperty(com.zendanix.edge.platform.optional.jxbrowser.libs.Activator.CHROMIUM_PATH_PROPERTY)).getParent();
	    // For example, if the property is /a/b/c/d/libs/x, the source is /a/b/c/d/libs and the
	    // target normalizes to /a/b/Common/configuration/chromium/libs.
	    Path jxBrowserLibsCopyPath = 
		  jxBrowserLibsPath.resolve("../../../Common/configuration/chromium")
			.resolve(jxBrowserLibsPath.getFileName()).normalize();
		try {
			if(Files.exists(jxBrowserLibsCopyPath)) {
				// An equal total byte size is taken as a complete copy and reused. Any other size
				// deletes the copy and copies again.
				if(FileUtils.sizeOf(jxBrowserLibsPath.toFile()) == 
				   FileUtils.sizeOf(jxBrowserLibsCopyPath.toFile())) {
					message = 
					   String.format("Chromium copy already exists in location '%s' and " + 
                                     "has the size of source folder.", jxBrowserLibsCopyPath);
					logger.info(message);
					jxBrowserLibsCopyPathExists = true;
				}
				else {
					message = 
						String.format("Chromium copy already exists in location '%s' but " + 
									  "the size of source folder is different.", jxBrowserLibsCopyPath);
					logger.info(message);
					FileUtils.deleteDirectory(jxBrowserLibsCopyPath.toFile());	
				}
			}
			if(!jxBrowserLibsCopyPathExists){
				long t1 = System.currentTimeMillis();
				// false means copied files do not keep their original timestamps.
				FileUtils.copyDirectory(jxBrowserLibsPath.toFile(), jxBrowserLibsCopyPath.toFile(), false);	
				message = 
					String.format("Chromium copied to location '%s' in %s ms", 
                                  jxBrowserLibsCopyPath, (System.currentTimeMillis()-t1));
				logger.info(message);
			}
		} catch (IOException e) {
			message = "Unable to copy chromium";
			logger.warning(message, e);
		} 
		Map<String, Object> map = new HashMap<>();
		map.put("message",
			    // removing folder path part
                message.replaceAll(" (in|to) location '.+'", ""));
		// Reported on every call, whatever the outcome.
		baInstrumentationEventHandler.handleEvent(EventTypes.SIGN_IN_DIALOG_OPENED, map, JxBrowserForSlap.class.getName());
		return jxBrowserLibsCopyPath.resolve("chromium");
	}

	private void fixJavaVersion() {

		// Replaces every hyphen with an underscore; for example "17.0.2-ea" becomes "17.0.2_ea".
		System.setProperty(JAVA_VERSION, System.getProperty(JAVA_VERSION).replaceAll("-", "_"));

	} 	
}
