package com.zendanix.edge.platform.core.nls.utils;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.nls.internal.Activator;

import java.util.ArrayList;
import java.util.List;

public class LanguageUtils {
	
	private static List<String> supportedLanguages = new ArrayList<String>();

	/**
	 * Returns an 2-character language code based on provided hinting parameter.
	 * If selected value does not match the list of supported languages, a 
	 * default one is returned.
	 * 
	 * @param hintedLanguage
	 * @return
	 */
	public static String getSupportedLanguage(String hintedLanguage) {
		return getSupportedLanguage(hintedLanguage, "en"); //$NON-NLS-1$
	}	
	
	/**
	 * Returns an 2-character language code based on provided hinting parameter.
	 * If selected value does not match the list of supported languages, a 
	 * default one is returned.
	 * 
	 * @param hintedLanguage
	 * @param defaultLanguage
	 * @return
	 */
	public static String getSupportedLanguage(String hintedLanguage, String defaultLanguage) {		
		// A null hint throws here, and longer codes are cut to their first two characters, so
		// "fr-CA" becomes "fr".
		if (hintedLanguage.length() > 2) {
			hintedLanguage = hintedLanguage.substring(0, 2);
		}
		// The match ignores case, but the hint is returned in its original case, so "FR-ca" yields
		// "FR".
		if (getSupportedLanguages().contains(hintedLanguage.toLowerCase())) {
			return hintedLanguage;
		}
		else {
			return defaultLanguage;
		}
	}
	
	public static List<String> getSupportedLanguages() {
		// A non-empty list is kept for the life of the class, while an empty one is reloaded from
		// configuration on each call.
		if (!supportedLanguages.isEmpty()){
			return supportedLanguages;
		}
		
		try{
			IConfigService config = Activator.getDefault().getConfigService();
			String list = config.getGlobalProperty("supportedLanguages");
			String[] parts = list.split(",");
			for (String item : parts){
				supportedLanguages.add(item);
			}
		} catch (Exception e){
			// configuration unavailable; the list stays as it is
		}		
		
		return supportedLanguages;
	}
}
