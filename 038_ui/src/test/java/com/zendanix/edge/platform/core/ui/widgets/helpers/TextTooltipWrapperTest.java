/*
 * Checks TextTooltipWrapper on a real SWT display. A Text in an open shell is wrapped with a
 * helper source of two profile strings. A focus-in event then shows a popup list, and choosing an
 * item passes it to the source and hides the popup. The source gives an unordered set, yet the
 * list must show the items sorted.
 */
package com.zendanix.edge.platform.core.ui.widgets.helpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.platform.core.ui.content.IHelperSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The user field of the sign-in dialog offers the stored profiles while it has focus; the one
 * chosen goes back to the source.
 */
class TextTooltipWrapperTest {

	@Test
	void offersTheSourceWhileFocusedAndPushesTheChoice() {
		Shell shell;
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e);
			// Never reached at run time, since assumeTrue throws. The return lets the compiler
			// treat shell as assigned for the finally block.
			return;
		}
		try {
			Text user = new Text(shell, SWT.BORDER);
			List<String> pushed = new ArrayList<>();
			new TextTooltipWrapper(user, new IHelperSource<String>() {
				@Override
				public Collection<String> getContent() {
					// Set.of has no fixed iteration order, so the sorted order asserted below has
					// to come from the wrapper.
					return Set.of("B22 - XY9", "A11 - AB1");
				}

				@Override
				public void pushSelection(String selection) {
					pushed.add(selection);
				}
			});
			shell.open();

			user.notifyListeners(SWT.FocusIn, new Event());
			// The popup is taken to be the first child shell of the test shell.
			Shell popup = shell.getShells()[0];
			assertTrue(popup.getVisible());
			org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) popup.getChildren()[0];
			assertArrayEquals(new String[] { "A11 - AB1", "B22 - XY9" }, list.getItems());

			// Index 1 of the sorted list is "B22 - XY9", the value expected in pushed.
			list.setSelection(1);
			list.notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of("B22 - XY9"), pushed);
			assertFalse(popup.getVisible());
		} finally {
			shell.dispose();
		}
	}
}
