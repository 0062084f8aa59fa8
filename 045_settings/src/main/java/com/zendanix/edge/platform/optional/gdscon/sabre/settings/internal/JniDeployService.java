/*
 * Copies jnireg.dll from the plug-in's jcsapi_files folder into the working directory. The copy
 * happens only when TA share is enabled, legacy TA share is off, the enableJniReg config allows
 * it, and no file is already there. It also finds the SABSERV_SC shortcut in the user's and the
 * all-users' startup folders, and decides from the preference store whether to ask about removing
 * that shortcut. Every setting is read afresh from the activator's preference store or config
 * service on each call. I/O and security errors during the copy are logged instead of thrown.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.ConnectionPreferencesConsts;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.IJniDeployService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public class JniDeployService implements IJniDeployService{

	private static final String XP_STARTUP = "Start Menu/Programs/Startup"; //$NON-NLS-1$
	private static final String SABSERV_SC = "Sabre Server.lnk"; //$NON-NLS-1$
    /**
     * Taken from getDefault when the class is first loaded, so the activator's instance must be
     * set before this class is used.
     */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    private static final String JNIREG_DLL = "jnireg.dll"; //$NON-NLS-1$
    private static final String JCSAPI_DIR = "jcsapi_files"; //$NON-NLS-1$
    /**
     * Chunk size, in bytes, used by copyStream.
     */
    private static final int BUFFER_SIZE = 1024;

    @Override
    public void deploy() {
		// only when the library is not deployed yet
		// only when ta share is enabled and legacy ta share is not used
		// only when it is allowed in the config file
		if (getPrefTaShare() && !getPrefLegacyTaShare() && getEnableJniRegConfig()) {
			File jniDeployFile = jniDeployTargetFile( );
			// An existing file is left in place even if its contents differ.
			if (!jniDeployFile.exists()) {
				realDeploy();
			} else {
				logger.finest("Miss deploy jni file because already exist at location " + jniDeployFile.getAbsolutePath()); //$NON-NLS-1$
			}
		}
	}
    
    @Override
    public List<File> sabservSystemStartup() {
    	List<File> result = new ArrayList<File>();
    	
    	String userProfile = System.getProperty("user.home"); //$NON-NLS-1$
    	// Built as the user.home value, XP_STARTUP and SABSERV_SC joined by path.
    	File userFileSabservSc = path(userProfile, XP_STARTUP, SABSERV_SC);
    	if (userFileSabservSc.exists()) {
    		result.add(userFileSabservSc);
    	}

		// User 'All users' profile; 'All users who sign on to this computer'
		String allProfile = System.getenv("ALLUSERSPROFILE"); //$NON-NLS-1$
		File allFileSabservSc = path(allProfile, XP_STARTUP, SABSERV_SC);
    	if (allFileSabservSc.exists()) {
    		result.add(allFileSabservSc);
    	}
    	
    	// log possible locations
    	if (result.isEmpty()) {
    		// Only logged when neither shortcut exists; both candidate paths are listed.
    		List<File> locations = Arrays.asList(new File[]{userFileSabservSc, allFileSabservSc});
    		logger.info("Shortcut sabserv.exe doesn't exitst at locations " + locations); //$NON-NLS-1$
    	}
    	// Read-only list with zero, one or two files, the user's shortcut first.
    	return Collections.unmodifiableList(result);
    }
    
	@Override
	public void storeAlwaysCheckSabservShortcut(boolean alwaysCheck){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();		
		store.setValue(ConnectionPreferencesConsts.ALWAYS_CHECK_SABSERV_SHORTCUT, alwaysCheck);
	}
	
	private boolean getPrefAlwaysCheckSabservShortcut() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();		
		boolean res = store.getBoolean(ConnectionPreferencesConsts.ALWAYS_CHECK_SABSERV_SHORTCUT);
		return res;
	}
    
	/**
	 * Puts File.separator between each pair of parts, with none leading or trailing; separators
	 * already inside a part, such as those in XP_STARTUP, are kept as given.
	 */
	private File path(String ...pathParts ) {
		StringBuilder result = new StringBuilder();
		for (int idx=0; idx<pathParts.length; idx++) {
			result.append(pathParts[idx]);
			if (idx < pathParts.length-1) {
				result.append(File.separator);
			}
		}
		return new File(result.toString());
	}
	
	/**
	 * Only a value equal to "true", ignoring case, enables deployment; any other value disables
	 * it, and a missing key enables it.
	 */
	private boolean getEnableJniRegConfig() {
		try {
			IConfigService config = Activator.getDefault().getConfigService();
			String enableJni = config.getLocalProperty("enableJniReg", Activator.ID); //$NON-NLS-1$
			return enableJni.equalsIgnoreCase("true"); //$NON-NLS-1$
		} catch (ConfigKeyNotFoundException e) {
			// turned on by default
			logger.throwing(e);
			return true;
		}
	}
	
	private boolean getPrefLegacyTaShare() {
        IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
        // Reads false when the key was never set.
        return prefStore.getBoolean(ConnectionPreferencesConsts.JCSAPI_LEGACY);
    }

	private  boolean getPrefTaShare() {
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		String taShareValue = prefStore.getString(ConnectionPreferencesConsts.TA_SHARE_KEY);
		// Only the exact TA_SHARE_ENABLED value counts; TA_SHARE_DISABLED or an absent key gives
		// false.
		return ConnectionPreferencesConsts.TA_SHARE_ENABLED.equals(taShareValue);
	}
	
	private  boolean getPrefTaFixed() {
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
        String taValue = prefStore.getString(ConnectionPreferencesConsts.TA_TYPE_KEY);
        return ConnectionPreferencesConsts.TA_TYPE_FIXED.equals(taValue);
	}
	
	private File jniDeployTargetFile() {
		// the library is deployed into the current working directory
		String currentPath = System.getProperty("user.dir"); //$NON-NLS-1$
		// Both deploy and realDeploy resolve this same path, so the existence check and the copy
		// target agree.
		return new File(currentPath, JNIREG_DLL);
	}
	
	private void realDeploy() {
		// Its path uses the platform separator and is passed with Activator.ID to
		// Activator.getURL, whose stream supplies the library bytes.
		File fileInJar = new File(JCSAPI_DIR, JNIREG_DLL);
		File jniDeployFile = jniDeployTargetFile();
		
		logger.info("Copying jnireg.dll to " + jniDeployFile.getAbsolutePath()); //$NON-NLS-1$
		
		try {
			InputStream inputStream = null;
			try {
				inputStream = Activator.getURL(Activator.ID, fileInJar.getPath()).openStream();
				copyFile(inputStream, jniDeployFile);
			} finally {
				// The source stream is closed even when copyFile fails; copyFile catches its own
				// errors, so those caught here come from opening or closing the source.
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (IOException ex) {
			logger.warning("Problem with copying jnireg.dll", ex); //$NON-NLS-1$
		} catch (SecurityException ex) {
			logger.warning("Problem with permission jnireg.dll", ex); //$NON-NLS-1$
		}
	}
	
	private void copyFile(InputStream inputStream, File fileTarget) {
		try {
			BufferedOutputStream bufOutStream = null;
			
			try {
				// The boolean result is not checked; the FileOutputStream below creates or
				// truncates the file either way.
				fileTarget.createNewFile();
				FileOutputStream fileOutStream = new FileOutputStream(fileTarget);
				BufferedInputStream bufInputStream = new BufferedInputStream(inputStream);
				bufOutStream = new BufferedOutputStream(fileOutStream);
				copyStream(bufOutStream, bufInputStream);
				// Closing here flushes the buffer so a write failure raises inside the try and is
				// logged; the finally block covers the case where copyStream throws first.
				bufOutStream.close();
			} finally {
				if (bufOutStream != null) {
					bufOutStream.close();
				}
			}
		} catch (IOException ex) {
			logger.warning("Problem copying file", ex); //$NON-NLS-1$
		} catch(SecurityException ex) {
			logger.warning("Problem permission file", ex); //$NON-NLS-1$
		}
	}
	
	private static void copyStream(OutputStream output, InputStream input) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int readBytes;
		while ((readBytes = input.read(buffer)) != -1) {
			// Writes only the bytes read, since the last chunk can be short; e.g. 2500 bytes go
			// out as 1024, 1024 and 452.
			output.write(buffer, 0, readBytes);
		}
	}
	
	@Override
	public boolean shouldAskRemovingShortcut() {
		// True only when all four hold: fixed TA type, TA share enabled, legacy TA share off, and
		// the always-check preference set, which reads false when never stored.
		if (getPrefTaFixed() && getPrefTaShare() && !getPrefLegacyTaShare() && this.getPrefAlwaysCheckSabservShortcut()) {
			return true;
		}
		return false;
	}
}
