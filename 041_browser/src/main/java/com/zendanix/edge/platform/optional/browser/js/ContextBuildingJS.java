/*
 * Collects JavaScript fragments in call order and returns them joined with no separators added.
 */
package com.zendanix.edge.platform.optional.browser.js;

public class ContextBuildingJS {
	
	private StringBuilder builder = new StringBuilder();
	
	public void append(CharSequence codeJs) {
		builder.append(codeJs);
	}
	
	public String build() {
		return builder.toString();
	}
	@Override
	public String toString() {
		return "[" + getClass()+ ": " + builder.toString() + "]";
	}
}
