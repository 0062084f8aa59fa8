package com.zendanix.edge.platform.optional.browser.testers;

import com.zendanix.edge.platform.core.editor.editors.AbstractAppEditor;
import com.zendanix.edge.platform.optional.browser.editors.AbstractBrowserEditor;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;

/**
 * Test properties for Browser editor and content
 */
public class BrowserPropertyTester extends PropertyTester {

	private static final String IS_BACK_ENABLED_PROP = "isBackEnabled";
	private static final String IS_FORWARD_ENABLED_PROP = "isForwardEnabled";
	private static final String IS_CLIPBOARD_COMPATIBLE_PROP = "isClipboardCompatible";
	private static final String IS_SELECTION_PROP = "isSelection";
	
	/**
	 * Determine if the given property is represented by receiver
	 * @param receiver Object from which property is fetched, can be AbstractBrowserEditor or AbstractAppEditor for mentioned properties
	 * @param property String describing the property
	 * @param args Not used for this case (no parameters are necessary for these properties)
	 * @param expectedValue Not used for this case
	 * @return the boolean value of the property, false for unknown receivers or properties
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Unknown receivers and unknown properties fall through to false.
		boolean ret = false;
		// Tested first, so an AbstractBrowserEditor answers only back and forward, even if it is
		// also an AbstractAppEditor.
		if (receiver instanceof AbstractBrowserEditor) {
			AbstractBrowserEditor editor = (AbstractBrowserEditor) receiver;
			if (IS_BACK_ENABLED_PROP.equals(property)) {
				ret = editor.isBackEnabled();
			} else if (IS_FORWARD_ENABLED_PROP.equals(property)) {
				ret = editor.isForwardEnabled();
			}
		} else if(receiver instanceof AbstractAppEditor) {
			AbstractAppEditor appEditor = (AbstractAppEditor) receiver;
			if(IS_CLIPBOARD_COMPATIBLE_PROP.equals(property)) {
				// Depends only on the current clipboard contents, not on the editor.
				ret = isClipboardCompatible();
			}else if(IS_SELECTION_PROP.equals(property)){
				ret = appEditor.isSelection();
			}
		}
		return ret;
	}
	
	private boolean isClipboardCompatible() {
		// Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		TransferData[] available = clipboard.getAvailableTypes();
		clipboard.dispose();
		boolean enabled = false;
		// True as soon as any available type is text; an empty clipboard gives false.
		for (int i = 0; i < available.length; i++) {
			if (TextTransfer.getInstance().isSupportedType(available[i])) {
				enabled = true;
				break;
			}
		}
		return enabled;
	}

}
