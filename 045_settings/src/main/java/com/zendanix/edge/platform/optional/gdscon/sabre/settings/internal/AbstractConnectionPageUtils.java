/*
 * Non-instantiable holder of one static check, which the activator uses to decide whether old
 * emulator preferences still need copying.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.ConnectionPreferencesConsts;

import org.eclipse.jface.preference.IPreferenceStore;

public class AbstractConnectionPageUtils {
	/**
	 * Initialized on first use of the class through getDefault, so the activator must already have
	 * set its instance.
	 */
	protected static final ILoggerService logger = Activator.getDefault().getLoggerService();
	
	private AbstractConnectionPageUtils() {
		// private constructor
	}

	public static boolean migratedSuccessfully() {
		boolean result = false;

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		boolean allNeededPrefsSet = store.contains(ConnectionPreferencesConsts.CONN_TYPE_KEY);
		allNeededPrefsSet &= store.contains(ConnectionPreferencesConsts.TA_TYPE_KEY);
		// The lniata key is required only when the TA type equals TA_TYPE_FIXED. E.g. conn type
		// plus TA_TYPE_POOLED passes without an lniata, while TA_TYPE_FIXED without one fails.
		allNeededPrefsSet &= ConnectionPreferencesConsts.TA_TYPE_FIXED.equals(store.getString(ConnectionPreferencesConsts.TA_TYPE_KEY)) ? store.contains(ConnectionPreferencesConsts.LNIATA_KEY) : true;

		result = allNeededPrefsSet;

		if (result) {
			logger.info("Emulator does not need wizard configurator"); //$NON-NLS-1$
		} else {
			logger.info("Emulator needs wizard configurator"); //$NON-NLS-1$
		}

		return result;
	}
}
