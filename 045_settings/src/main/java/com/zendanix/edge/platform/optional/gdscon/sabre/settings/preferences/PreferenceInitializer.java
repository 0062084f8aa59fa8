/*
 * Publishes default values for the plug-in store, then applies the connection type and TA sharing
 * values from the user config service. Each applied value is also written to a matching __old key.
 * For an overridable property, a later run reapplies the config value only when it differs from
 * that key, so a user's own edit survives an unchanged config. A non-overridable value is written
 * on every run.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.domain.TrueFalse;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.ConnectionPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// Publish default values.
		store.setDefault("__always_check_sabserv_shortcut", TrueFalse.TRUE.name());
		try {
			// If the key is missing, the exception is logged and no default is set for
			// __jcsapi_legacy.
			if( Activator.getDefault().getConfigService().getGlobalPropertyAsBoolean("jcsApiDefaultEnableLegacy") ) {
				store.setDefault("__jcsapi_legacy", TrueFalse.TRUE.name());
			} else {
				store.setDefault("__jcsapi_legacy", TrueFalse.FALSE.name());
			}		
		} catch( ConfigKeyNotFoundException e ) {
			Activator.getDefault().getLoggerService().severe("Unable to determine JCSAPI settings", e);
		}
		
		store.setDefault("__terminal_services", false);
		store.setDefault("__port", 1001);
		
		overrideProperties(store);	
		
	}
	
	/**
	 * Force preferences e.g. connection type to be overriden when 
	 * user config service has a value.
	 * @param store Preference store.
	 */
	private void overrideProperties(IPreferenceStore store){
		IConfigService cfg = Activator.getDefault().getConfigService();
		overrideConnectionType(store, cfg);
		overrideTaShare(store, cfg);
	}
	
	/**
	 * Override connection type when user service has value.
	 * @param store The preference store.
	 * @param cfg The config service.
	 */
	private void overrideConnectionType(IPreferenceStore store, IConfigService cfg){
		String newConType = "";
		IConfigService.UserProperty userProperty = cfg.getUserProperty("__conn_type");
		// An empty value after trimming means the config service has no override, and the stored
		// setting stays as it is.
		newConType = userProperty.value.trim();
		if (newConType.length() == 0) return;
		// Only "Private", in any case, maps to private; any other non-empty value, such as
		// "SSLVPN", maps to SSL-VPN.
		newConType = "Private".equalsIgnoreCase(newConType) ? "__conn_type_private" : "__conn_type_sslvpn";
		if (!userProperty.isOverridable){
			String storedConType = store.getString("__conn_type");
			updateConnectionStore(newConType, store);
			// Uploads only when the forced value differs from the stored one, for example stored
			// private and config SSL-VPN.
			if (!newConType.equals(storedConType)){
				new ConnectionPreferencesManager().uploadPreferences();
			}
		}else{
			// __conn_type_old holds the last value this initializer applied. If the config still
			// says "Private" and the old key is __conn_type_private, a user's switch to SSL-VPN is
			// kept.
			String oldConType = store.getString( "__conn_type_old");
			//Do not allow overwriting a manually-changed value
			if (!newConType.equals(oldConType)){
				updateConnectionStore(newConType, store);						
			}
		}
	}

	/**
	 * Override TA sharing setting when user service has value.
	 * @param store The preference store.
	 * @param cfg The config service.
	 */
	private void overrideTaShare(IPreferenceStore store, IConfigService cfg){		
		String newTaShare = "";
		IConfigService.UserProperty userProperty = cfg.getUserProperty("__ta_share");
		newTaShare = userProperty.value.trim();
		if (newTaShare.length() == 0) return;

		if (!userProperty.isOverridable){
			updateTaStore(newTaShare, store);
		}else{
			// Converts the stored __old keys back into config words for the comparison. For
			// example, __ta_share_enabled with __jcsapi_legacy_old "true" gives "Legacy".
			String oldTaShare = getTaShare(store.getString( "__ta_share_old"), store.getBoolean( "__jcsapi_legacy_old"));			
			if (!newTaShare.equals(oldTaShare)){
				updateTaStore(newTaShare, store);			
			}
		}						
	}

	private String getTaShare(String taShare, boolean legacyTASharing){
		if ("__ta_share_enabled".equals(taShare)){
			if (!legacyTASharing){
				taShare = "Java";
			}else{
				taShare = "Legacy";
			}
		}else if ("__ta_share_disabled".equals(taShare)){
			taShare = "None";
		}else{
			// An unset or unknown key gives "", which never equals a non-empty config value, so
			// the config value is applied.
			taShare = "";
		}
		return taShare;
	}

	private void updateConnectionStore(String newConType, IPreferenceStore store){
		store.setValue("__conn_type", newConType);
		store.setValue("__conn_type_old", newConType);
	}
	
	/**
	 * Any value other than Java or Legacy, including "None", disables sharing. The legacy flag is
	 * stored as a boolean, and its __old copy as the string "true" or "false", which getBoolean
	 * reads back at the comparison above.
	 */
	private void updateTaStore(String newTaShare, IPreferenceStore store){
		if ("Java".equalsIgnoreCase(newTaShare)){
			store.setValue("__ta_share", "__ta_share_enabled");
			store.setValue("__ta_share_old", "__ta_share_enabled");
			store.setValue("__jcsapi_legacy", false);
			store.setValue("__jcsapi_legacy_old", "false");
		}else if ("Legacy".equalsIgnoreCase(newTaShare)){
			store.setValue("__ta_share", "__ta_share_enabled");
			store.setValue("__ta_share_old", "__ta_share_enabled");
			store.setValue("__jcsapi_legacy", true);
			store.setValue("__jcsapi_legacy_old", "true");						
		}else{
			store.setValue("__ta_share", "__ta_share_disabled");
			store.setValue("__ta_share_old", "__ta_share_disabled");
			store.setValue("__jcsapi_legacy", false);
			store.setValue("__jcsapi_legacy_old", "false");							
		}
	}
	
	/**
	 * Builds a new list of the four keys that the connection page's composite writes.
	 */
	public List<String> getSynchronizablePrefKeys() {
		List<String> prefKeys = new ArrayList<String>();
		prefKeys.add("__ta_type");
		prefKeys.add("__conn_type");
		prefKeys.add("__pool_name");
		prefKeys.add("__lniata");
		return prefKeys;
	}
}
