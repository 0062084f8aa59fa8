package com.zendanix.edge.cf.emu.access;

/**
 * Used to get emulator highlight.
 */
public interface HighlightAccess
{
	/**
	 * Implemented by the class contributed to the com.zendanix.edge.cf.emu.highlights extension
	 * point.
	 */
	String getHighlight();

}
