/*
 * Single shared builder of a script that, when the window loads, finds every anchor element and
 * makes each one's context menu handler return false. The script is assembled in a
 * ContextBuildingJS, and BrowserJsElements supplies the element lookup in the middle.
 */
package com.zendanix.edge.platform.optional.browser.js.events;

import com.zendanix.edge.platform.optional.browser.js.BrowserJsElements;
import com.zendanix.edge.platform.optional.browser.js.ContextBuildingJS;

public class BrowserJsMouseEvents {
	
	private static final BrowserJsMouseEvents INS = new BrowserJsMouseEvents();
	
	public static BrowserJsMouseEvents getInstance() {
		return INS; 
	}
	
	private BrowserJsElements jsElements = BrowserJsElements.getInstance();
	
	public String blockRigthClick() {
		ContextBuildingJS contextBuildingJS = new ContextBuildingJS();
		// Assigning window.onload replaces any onload handler the page set the same way.
		contextBuildingJS.append("window.onload = function()");
		contextBuildingJS.append("{");
		
		// This puts the anchor collection into the script variable links, which the loop below
		// reads.
		jsElements.getElementsByTagName(contextBuildingJS, "a", "links");
		
		contextBuildingJS.append("    if (links) {");
		contextBuildingJS.append("      for (var idx=0;idx<links.length;idx++) {");
		// Returning false from oncontextmenu stops the browser's context menu from opening for
		// that link.
		contextBuildingJS.append("        links[idx].oncontextmenu = function() { return false; }");
		contextBuildingJS.append("      }");
		contextBuildingJS.append("    }");
		contextBuildingJS.append("}");
	    return contextBuildingJS.build();
	}
	
}
