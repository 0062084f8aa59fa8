/*
 * Single shared helper that appends JavaScript which assigns a tag's elements to a named variable.
 * It uses document.all.tags when document.all exists and falls back to
 * document.getElementsByTagName.
 */
package com.zendanix.edge.platform.optional.browser.js;

public class BrowserJsElements {
	
	
	private static final BrowserJsElements INS = new BrowserJsElements();
	
	public static BrowserJsElements getInstance() {
		return INS; 
	}
	
	public void getElementsByTagName(ContextBuildingJS contextBuildingJS, String tagName, String resultName) {
		String forDoc = "if (document.all) { %s = document.all.tags('%s'); }";
		// With tagName "a" and resultName "links" this appends "if (document.all) { links =
		// document.all.tags('a'); }".
		contextBuildingJS.append(String.format(forDoc, resultName, tagName));
		contextBuildingJS.append("else if (document.getElementsByTagName)");
		String forByTag = "{ %s = document.getElementsByTagName('%s'); } ";
		contextBuildingJS.append(String.format(forByTag, resultName, tagName));
	}
}
