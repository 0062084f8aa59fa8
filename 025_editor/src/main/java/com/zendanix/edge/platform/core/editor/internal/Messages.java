/*
 * Holds localized UI strings as public static fields, and the static block passes the messages
 * file name and this class to the inherited initializeMessages.
 */
package com.zendanix.edge.platform.core.editor.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public final class Messages extends EdgeNLS
{
	private static final String messagesFileName = "messages"; //$NON-NLS-1$

	public static String please_wait;
	public static String customize_screen_layout_dialog_title;
	public static String ok_button;
	public static String customize_screen_layout_single_screen;
	public static String customize_screen_layout_divide_vertically;
	public static String customize_screen_layout_divide_horizontally;
	public static String customize_screen_layout_divide_in_quarters;

	static
	{
		// Runs once when the class loads, before any of these fields can be read through the
		// class.
		initializeMessages(messagesFileName, Messages.class);
	}

	private Messages()
	{
	}
}
