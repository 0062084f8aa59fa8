/*
 * Builds a combo from a label, a text and an arrow button in a three-column grid, with the items
 * held in a single-selection table inside a borderless popup shell. The table's selection is the
 * combo's selection. select copies the chosen row's image and text into the field, and choose does
 * the same, then hides the popup and fires SWT.Selection. dropDown sizes the popup and places it
 * under the combo, and the popup is disposed together with the combo.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Drop-down combo whose items carry an image. The chosen item's image and text show in the field;
 * the list opens in a popup under it. Choosing an item from the list, or with the up/down keys in
 * the field, sends SWT.Selection from this widget; {@link #setText(String)} selects silently.
 */
public class CImageCombo extends Composite {

	private final Label imageLabel;
	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final Table table;
	private int visibleItemCount = 5;

	/**
	 * @param parent the parent
	 * @param style SWT.BORDER, SWT.READ_ONLY, SWT.DROP_DOWN
	 */
	public CImageCombo(Composite parent, int style) {
		// Only SWT.BORDER reaches the composite; READ_ONLY is applied to the text below, and the
		// other style bits are dropped.
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		setLayout(layout);
		imageLabel = new Label(this, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		text = new Text(this, (style & SWT.READ_ONLY) != 0 ? SWT.READ_ONLY : SWT.NONE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));

		// The popup is an untrimmed, on-top child of the combo's shell, so it floats over the
		// dialog and can extend past the combo's bounds.
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);

		arrow.addListener(SWT.Selection, e -> dropDown(!popup.getVisible()));
		// A read-only field behaves like the arrow when clicked; an editable one keeps the click
		// for placing the caret.
		text.addListener(SWT.MouseDown, e -> {
			if (!text.getEditable()) {
				dropDown(!popup.getVisible());
			}
		});
		text.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
				// With no selection (-1), down selects item 0 and up does nothing. Up from index
				// 0, or down from the last item, falls outside the range and changes nothing.
				int index = getSelectionIndex() + (e.keyCode == SWT.ARROW_UP ? -1 : 1);
				if (index >= 0 && index < table.getItemCount()) {
					choose(index);
				}
				// The arrow keys are consumed even when nothing changes, so the caret never moves
				// in the text.
				e.doit = false;
			}
		});
		// Releasing the mouse on a row chooses it, so one click picks an item; DefaultSelection
		// covers Enter and double click.
		table.addListener(SWT.MouseUp, e -> {
			if (table.getSelectionIndex() >= 0) {
				choose(table.getSelectionIndex());
			}
		});
		table.addListener(SWT.DefaultSelection, e -> {
			if (table.getSelectionIndex() >= 0) {
				choose(table.getSelectionIndex());
			}
		});
		// When the popup loses activation, for example on a click elsewhere, it is hidden.
		popup.addListener(SWT.Deactivate, e -> popup.setVisible(false));
		addListener(SWT.Dispose, e -> popup.dispose());
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		// Listeners hear SWT.Selection, which choose sends, and also SWT.DefaultSelection.
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public void setEditable(boolean editable) {
		checkWidget();
		text.setEditable(editable);
	}

	/**
	 * Appends an item. The image is shown, not owned: the caller disposes it.
	 */
	public void add(String string, Image image) {
		checkWidget();
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(string);
		item.setImage(image);
	}

	/**
	 * @param count the number of items the open list shows without scrolling
	 */
	public void setVisibleItemCount(int count) {
		checkWidget();
		// The count is read only when the popup opens. Because dropDown clamps the row count,
		// values below 1 still show one row.
		visibleItemCount = count;
	}

	/**
	 * Selects the first item with this text, without sending SWT.Selection. Text matching no item
	 * is shown as it is when the field is editable.
	 */
	public void setText(String string) {
		checkWidget();
		TableItem[] items = table.getItems();
		// Matching is exact and case sensitive, and the first match wins, so with duplicate texts
		// the lower index is always selected.
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().equals(string)) {
				select(i);
				return;
			}
		}
		// When nothing matches, a read-only field keeps its current selection and text.
		if (text.getEditable()) {
			table.deselectAll();
			imageLabel.setImage(null);
			text.setText(string);
		}
	}

	/**
	 * @return the index of the selected item, or -1
	 */
	public int getSelectionIndex() {
		checkWidget();
		return table.getSelectionIndex();
	}

	private void select(int index) {
		table.setSelection(index);
		TableItem item = table.getItem(index);
		imageLabel.setImage(item.getImage());
		text.setText(item.getText());
		// The image, and with it the label's width, may have changed, so the grid is laid out
		// again.
		layout(true);
	}

	private void choose(int index) {
		select(index);
		popup.setVisible(false);
		Event event = new Event();
		event.widget = this;
		// The event is sent from the combo itself, so listeners added through addSelectionListener
		// receive it with the combo as its widget.
		notifyListeners(SWT.Selection, event);
	}

	private void dropDown(boolean drop) {
		if (!drop) {
			popup.setVisible(false);
			return;
		}
		Rectangle bounds = getBounds();
		// The popup's corner is the combo's bottom-left corner. It is converted from parent to
		// display coordinates because the popup is a shell.
		Point location = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		// The row count is at most visibleItemCount, at most the item count, and at least one. For
		// example, with 5 visible and 12 items it shows 5 rows, with 3 items it shows 3, and with
		// no items it shows 1.
		int rows = Math.max(1, Math.min(visibleItemCount, table.getItemCount()));
		// For example, an item height of 18, 5 rows and a border of 1 give 18 * 5 + 2 = 92 pixels.
		int height = table.getItemHeight() * rows + table.getBorderWidth() * 2;
		// The popup is as wide as the combo, or wider when the table's preferred width needs more.
		popup.setBounds(location.x, location.y, Math.max(bounds.width, table.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), height);
		if (table.getSelectionIndex() >= 0) {
			table.showSelection();
		}
		popup.setVisible(true);
		// Focus moves to the table so the keys work in the list and leaving it deactivates the
		// popup.
		table.setFocus();
	}
}
