/*
 * Replays permitted keystrokes reported by a browser page as native key events through an AWT
 * Robot. handle compares the key code and modifier flags with a fixed list of shortcuts. On a
 * match, it runs on the UI thread: it moves focus off the browser, presses the modifiers, taps the
 * key, releases the modifiers and refocuses the composite.
 */
package com.zendanix.edge.platform.optional.webkit.function;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class KeyboardApi {

	private Robot robot;
	private Composite composite;

	/**
	 * Shared by every instance; the one entry is Tab with the first flag, in handle's ctrl
	 * position, set; matching relies on Shortcut's equals.
	 */
	private static final List<Shortcut> allowedShortcuts;
	static {
		allowedShortcuts = new ArrayList<>();
		allowedShortcuts.add(new Shortcut(KeyEvent.VK_TAB, true, false, false, false));
	}

	/**
	 * Constructor
	 * 
	 * @param composite composite needed to return the focus
	 */
	public KeyboardApi(Composite composite) {
		this.composite = composite;
		try {
			this.robot = new Robot();
		} catch (AWTException e) {
			//TODO: We need to log this exception somehow
			e.printStackTrace();
		}
	}

	/**
	 * Uses the given Robot instead of creating one.
	 */
	public KeyboardApi(Composite composite, Robot robot) {
		this.composite = composite;
		this.robot = robot;
	}

	public void handle(Double keyCode, Boolean ctrlPressed, Boolean shiftPressed, Boolean altPressed,
			Boolean metaPressed) {
		// The key code arrives as a Double and is truncated with intValue, so 9.0 becomes 9, the
		// value of VK_TAB.
		if (allowedShortcuts
				.contains(new Shortcut(keyCode.intValue(), ctrlPressed, shiftPressed, altPressed, metaPressed))) {
			// syncExec blocks the caller until the whole replay has finished on the UI thread.
			Display.getDefault().syncExec(() -> {
				// Move the focus from the browser to the parent composite
				// before generating the key events
				composite.getParent().forceFocus();
				// Modifiers are held around the key so the Robot emits a chord such as Ctrl+Tab.
				pressKeys(ctrlPressed, shiftPressed, altPressed, metaPressed);
				handleKey(keyCode);
				releaseKeys(ctrlPressed, shiftPressed, altPressed, metaPressed);
				// Move focus back to the browser composite
				composite.setFocus();
			});
		}
	}

	private void pressKeys(Boolean ctrlPressed, Boolean shiftPressed, Boolean altPressed, Boolean metaPressed) {
		if (ctrlPressed) {
			robot.keyPress(KeyEvent.VK_CONTROL);
		}
		if (shiftPressed) {
			robot.keyPress(KeyEvent.VK_SHIFT);
		}
		if (altPressed) {
			robot.keyPress(KeyEvent.VK_ALT);
		}
		if (metaPressed) {
			robot.keyPress(KeyEvent.VK_META);
		}
	}

	/**
	 * Releases only the modifiers that pressKeys pressed, using the same flags.
	 */
	private void releaseKeys(Boolean ctrlPressed, Boolean shiftPressed, Boolean altPressed, Boolean metaPressed) {
		if (ctrlPressed) {
			robot.keyRelease(KeyEvent.VK_CONTROL);
		}
		if (shiftPressed) {
			robot.keyRelease(KeyEvent.VK_SHIFT);
		}
		if (altPressed) {
			robot.keyRelease(KeyEvent.VK_ALT);
		}
		if (metaPressed) {
			robot.keyRelease(KeyEvent.VK_META);
		}

	}

	private void handleKey(Double keyCode) {
		robot.keyPress(keyCode.intValue());
		robot.keyRelease(keyCode.intValue());

	}

}
