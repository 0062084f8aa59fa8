/*
 * Exercises CImageCombo on a real SWT display. The setup builds a read-only combo of three text
 * items in an open shell and records every selection event in a shared list. Each test then drives
 * the combo's child widgets directly with synthetic events and checks three things: the selection
 * index, the text field and the recorded events. The popup list is found by searching the test
 * shell's child shells for one holding a Table, so it has to be opened through the arrow button
 * first.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The language combo of the general preference page: items with images, a silent preset, and
 * selection events whose source is the combo, whether the item is picked from the list or with
 * the arrow keys.
 */
class CImageComboTest {

	private Shell shell;
	private CImageCombo combo;
	/**
	 * Filled only by the listener added in setup. JUnit makes a new instance for each test method,
	 * so every test starts with no events.
	 */
	private final List<SelectionEvent> events = new ArrayList<>();

	@BeforeEach
	void createCombo() {
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			// Aborts the test instead of failing it when no display can be opened, as on a
			// headless build machine; assumeTrue throws, so setup stops here.
			assumeTrue(false, "no SWT display: " + e);
		}
		combo = new CImageCombo(shell, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				events.add(e);
			}
		});
		combo.setEditable(false);
		for (String language : new String[] { "English", "Español", "Français" }) {
			// A null image leaves the items as plain text at indices 0, 1 and 2.
			combo.add(language, null);
		}
		combo.setVisibleItemCount(7);
		shell.open();
	}

	@AfterEach
	void dispose() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void presetIsSilentAndChoicesReportTheComboAsSource() {
		combo.setText("Español");
		assertEquals(1, combo.getSelectionIndex());
		assertTrue(events.isEmpty());

		// The combo's child order is relied on here: index 1 is the text field and index 2 the
		// arrow button.
		Text text = (Text) combo.getChildren()[1];
		Event down = new Event();
		down.keyCode = SWT.ARROW_DOWN;
		// From index 1 the down key moves the selection to index 2 and fires the first recorded
		// event.
		text.notifyListeners(SWT.KeyDown, down);
		assertEquals(2, combo.getSelectionIndex());
		assertEquals("Français", text.getText());
		assertSame(combo, events.get(0).getSource());

		// at the last item the down key changes nothing
		text.notifyListeners(SWT.KeyDown, down);
		assertEquals(1, events.size());

		((Button) combo.getChildren()[2]).notifyListeners(SWT.Selection, new Event());
		// The popup is looked up only after the button's selection has created and shown it.
		Shell popup = popup();
		assertTrue(popup.getVisible());
		Table table = (Table) popup.getChildren()[0];
		table.setSelection(0);
		// A row is marked first and MouseUp is sent after it, the sequence a click produces. The
		// combo is expected to take row 0, report the choice and hide the popup.
		table.notifyListeners(SWT.MouseUp, new Event());
		assertEquals(0, combo.getSelectionIndex());
		assertEquals("English", text.getText());
		assertSame(combo, events.get(1).getSource());
		assertTrue(!popup.getVisible());
	}

	@Test
	void enterInTheListWithNothingSelectedKeepsTheComboAsItIs() {
		((Button) combo.getChildren()[2]).notifyListeners(SWT.Selection, new Event());
		Table table = (Table) popup().getChildren()[0];
		// GTK may select the first row when the list takes focus; no item is chosen yet
		table.deselectAll();

		// DefaultSelection with no row selected must leave index -1, the state before any choice,
		// and fire no event.
		table.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(-1, combo.getSelectionIndex());
		assertTrue(events.isEmpty());
	}

	/**
	 * Returns the first child shell of the test shell that contains a Table. If the popup was
	 * never created, it fails the test with an AssertionError.
	 */
	private Shell popup() {
		for (Shell child : shell.getShells()) {
			for (Control control : child.getChildren()) {
				if (control instanceof Table) {
					return child;
				}
			}
		}
		throw new AssertionError("no popup");
	}
}
