/*
 * Label that paints a one-pixel bevel around itself to show hover and press. Mouse enter, exit,
 * down and up events on the label set two flags. Every flag change at once draws a raised or
 * sunken bevel through a temporary GC. While the button is pressed, a display-wide MouseMove
 * filter tracks the cursor, so the hover flag follows the cursor during a drag.
 */
package com.zendanix.edge.platform.core.ui.widgets.buttons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * CLabel with mouse over specific
 */
public class CButton extends CLabel {

	/**
	 * System colors belong to the display, so they are not disposed here.
	 */
	private Color normalShadow = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	private Color highlightShadow = getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
	private Color lightShadow = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);

	private boolean mouseHovered = false;
	private boolean mouseDown = false;

	private Listener mouseListener;
	private DisplayFilter filter = new DisplayFilter();

	public CButton(Composite parent, String label, int style) {
		super(parent, style);

		setText(label);
		createMouseListener();
	}

	/**
	 * Bottom and right edges are drawn first at x+w and y+h. The top and left edges then stop one
	 * pixel short, so the corners they share with the bottom and right edges stay in the
	 * bottomRight color.
	 */
	private void drawBevelRect(GC gc, int x, int y, int w, int h, Color topLeft, Color bottomRight) {
		gc.setForeground(bottomRight);
		gc.drawLine(x + w, y, x + w, y + h);
		gc.drawLine(x, y + h, x + w, y + h);

		gc.setForeground(topLeft);
		gc.drawLine(x, y, x + w - 1, y);
		gc.drawLine(x, y, x, y + h - 1);
	}

	private void setMouseDown(boolean mouseDown) {
		this.mouseDown = mouseDown;
		refreshState();
	}

	private void setMouseHovered(boolean mouseHovered) {
		this.mouseHovered = mouseHovered;
		refreshState();
	}

	private void handleMouseDown() {
		setMouseDown(true);
		// The filter is added on press and removed on release, so the cursor is tracked only while
		// the button is held.
		getShell().getDisplay().addFilter(SWT.MouseMove, filter);
	}

	private void handleMouseUp() {
		getShell().getDisplay().removeFilter(SWT.MouseMove, filter);
		setMouseDown(false);

	}

	private void handleMouseExit() {
		setMouseHovered(false);
	}

	private void handleMouseEnter() {
		setMouseHovered(true);
	}

	/**
	 * MouseMove events also arrive here but match no branch, so they are ignored; movement is
	 * handled by the filter.
	 */
	private void handleMouseEvent(Event e) {
		if (e.type == SWT.MouseEnter) {
			handleMouseEnter();
		} else if (e.type == SWT.MouseExit) {
			handleMouseExit();
		} else if (e.type == SWT.MouseDown) {
			handleMouseDown();
		} else if (e.type == SWT.MouseUp) {
			handleMouseUp();
		}
	}

	private void createMouseListener() {
		mouseListener = new Listener() { // capture all mouse events

			@Override
			public void handleEvent(Event event) {
				handleMouseEvent(event);
			}
		};

		addMouseListeners(this);
	}

	private void addMouseListeners(Control control) {
		control.addListener(SWT.MouseDown, mouseListener);
		control.addListener(SWT.MouseEnter, mouseListener);
		control.addListener(SWT.MouseExit, mouseListener);
		control.addListener(SWT.MouseUp, mouseListener);
		control.addListener(SWT.MouseMove, mouseListener);
	}

	/**
	 * Only a press while hovering draws the sunken bevel; a release, or a press dragged off the
	 * button, draws it raised.
	 */
	private void refreshState() {
		if (mouseHovered) {
			if (mouseDown) {
				drawMouseDown();
			} else {
				drawMouseUp();
			}
		} else {
			drawMouseUp();
		}
	}

	/**
	 * Sunken look, with the darker shadow on the top-left and the highlight on the bottom-right.
	 * width-1 and height-1 keep the right and bottom lines inside the client area.
	 */
	private void drawMouseDown() {
		Rectangle r = getClientArea();
		GC gc = new GC(this);
		gc.setLineWidth(1);
		drawBevelRect(gc, r.x, r.y, r.width - 1, r.height - 1, normalShadow, highlightShadow);
		gc.dispose();

	}

	/**
	 * Raised look, with the light shadow on the top-left and the normal shadow on the
	 * bottom-right.
	 */
	private void drawMouseUp() {
		Rectangle r = getClientArea();
		GC gc = new GC(this);
		gc.setLineWidth(1);
		drawBevelRect(gc, r.x, r.y, r.width - 1, r.height - 1, lightShadow, normalShadow);
		gc.dispose();
	}

	private class DisplayFilter implements Listener {
		@Override
		public void handleEvent(Event e) {
			if (e.type == SWT.MouseMove) {
				// Converts the cursor position on the display to control coordinates and tests it
				// against the bounds moved to 0,0, because getBounds is relative to the parent.
				Point pt = CButton.this.toControl(CButton.this.getDisplay().getCursorLocation());
				Rectangle rect = CButton.this.getBounds();
				rect.x = 0;
				rect.y = 0;

				boolean isMouseHovered = rect.contains(pt);
				// Only a change in hover state redraws, so moves that stay inside or outside draw
				// nothing.
				if (isMouseHovered == mouseHovered) {
					return;
				}
				if (isMouseHovered) {
					handleMouseEnter();
				} else {
					handleMouseExit();
				}
			}
		}
	}

}
