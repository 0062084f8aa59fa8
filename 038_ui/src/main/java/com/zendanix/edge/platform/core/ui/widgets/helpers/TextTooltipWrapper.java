/*
 * Shows a sorted list of helper values in an on-top tool shell under a text field whenever the
 * field gains focus. The list hides once the focus has left both the field and the list. Picking a
 * value hides the list, passes the value to the source and puts the focus back on the text. The
 * popup is disposed with the text, and the control listener callbacks only move it while it is
 * shown.
 */
package com.zendanix.edge.platform.core.ui.widgets.helpers;

import com.zendanix.edge.platform.core.ui.content.IHelperSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Offers the values of an {@link IHelperSource} in a small list under a {@link Text} while the
 * text has focus; choosing one hands it to {@link IHelperSource#pushSelection(Object)}. Added as
 * a control listener of the dialog, it keeps the list under the text when the dialog moves or is
 * resized.
 */
public class TextTooltipWrapper implements ControlListener {

    private final Text text;
    private final IHelperSource<String> source;
    private final Shell popup;
    private final org.eclipse.swt.widgets.List list;

    public TextTooltipWrapper(Text text, IHelperSource<String> source) {
        this.text = text;
        this.source = source;
        popup = new Shell(text.getShell(), SWT.ON_TOP | SWT.TOOL);
        popup.setLayout(new FillLayout());
        list = new org.eclipse.swt.widgets.List(popup, SWT.SINGLE | SWT.V_SCROLL);
        list.addListener(SWT.Selection, e -> choose());
        text.addListener(SWT.FocusIn, e -> show());
        // Deferred, so a click into the list (which takes the focus) does not hide it first.
        text.addListener(SWT.FocusOut, e -> text.getDisplay().asyncExec(() -> {
            // By the time the deferred check runs, the popup may already have been disposed
            // together with the text.
            if (!popup.isDisposed() && !list.isFocusControl() && !text.isFocusControl()) {
                popup.setVisible(false);
            }
        }));
        text.addListener(SWT.Dispose, e -> popup.dispose());
    }

    @Override
    public void controlMoved(ControlEvent e) {
        place();
    }

    @Override
    public void controlResized(ControlEvent e) {
        place();
    }

    private void show() {
        // The content is copied into a new list before sorting, so the source's own collection is
        // not reordered. Empty content hides the popup instead of showing an empty list.
        List<String> content = new ArrayList<>(source.getContent());
        if (content.isEmpty()) {
            popup.setVisible(false);
            return;
        }
        // Natural String order puts upper case before lower case, for example "Zulu" before
        // "alpha".
        Collections.sort(content);
        list.setItems(content.toArray(new String[content.size()]));
        // place runs after setVisible because it does nothing while the popup is hidden.
        popup.setVisible(true);
        place();
    }

    private void choose() {
        int index = list.getSelectionIndex();
        if (index < 0) {
            return;
        }
        popup.setVisible(false);
        source.pushSelection(list.getItem(index));
        text.setFocus();
    }

    /**
     * Puts the list right under the text, at least as wide as the text.
     */
    private void place() {
        // Move and resize events arrive whether or not the list is shown, so a hidden or disposed
        // popup is left alone.
        if (popup.isDisposed() || !popup.getVisible() || text.isDisposed()) {
            return;
        }
        Point location = text.toDisplay(0, text.getSize().y);
        // The height is the list's full preferred height, with no cap. The width is at least the
        // text's width: a 120 pixel text and a list preferring 80 pixels give 120.
        Point size = list.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        popup.setBounds(location.x, location.y, Math.max(size.x, text.getSize().x), size.y);
    }
}
