package com.zendanix.edge.platform.core.ui.layouts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;

/**
 * Instances of this class lay out the controls in a Composite vertically. Every control is given
 * the full width of its container, while the height depends on its preferred size. The controls
 * are painted from the top to the bottom. This class supports margins and spacing.
 */
public final class VerticalFillLayout extends Layout {

	/**
	 * marginLeft specifies the number of pixels of horizontal margin that will be placed along the
	 * left edge of the layout.
	 * <p>
	 * The default value is 0.
	 */
	public int marginLeft = 0;

	/**
	 * marginRight specifies the number of pixels of horizontal margin that will be placed along the
	 * right edge of the layout.
	 * <p>
	 * The default value is 0.
	 */
	public int marginRight = 0;

	/**
	 * marginTop specifies the number of pixels of vertical margin that will be placed along the top
	 * edge of the layout.
	 * <p>
	 * The default value is 0.
	 */
	public int marginTop = 0;

	/**
	 * marginBottom specifies the number of pixels of vertical margin that will be placed along the
	 * bottom edge of the layout.
	 * <p>
	 * The default value is 0.
	 */
	public int marginBottom = 0;

	/**
	 * spacing specifies the number of pixels between the edge of one cell and the edge of its
	 * neighbouring cell.
	 * <p>
	 * The default value is 0.
	 */
	public int spacing = 0;

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int,
	 * boolean)
	 */
	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] children = composite.getChildren();
		int width = 0, height = 0;
		int visibleChildCount = children.length;
		for (Control child : children) {
			if (!child.getVisible()) {
				visibleChildCount--;
				continue;
			}
			Point size = computeChildSize(child, wHint, hHint, flushCache);
			width = Math.max(width, size.x);
			height += size.y;
		}
		// This checks all children, not only visible ones.
		if (children.length > 0) {
			height += (visibleChildCount - 1) * this.spacing;
		}
		// Horizontal margins are added once, after the loop.
		width += this.marginLeft + this.marginRight;
		height += this.marginTop + this.marginBottom;
		return new Point(width, height);
	}

	/**
	 * Measures a child. When a hint is given, the child's trim is removed from it first so the
	 * hint applies to the client area.
	 */
	Point computeChildSize(Control control, int wHint, int hHint, boolean flushCache) {
		Point size = null;
		if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT) {
			size = control.computeSize(wHint, hHint, flushCache);
		} else {
			int trimX, trimY;
			if (control instanceof Scrollable) {
				Rectangle rect = ((Scrollable) control).computeTrim(0, 0, 0, 0);
				trimX = rect.width;
				trimY = rect.height;
			} else {
				trimX = control.getBorderWidth() * 2;
				trimY = trimX;
			}
			// SWT.DEFAULT passes through unchanged, since subtracting from it would turn it into a
			// real size. Other hints are clamped at 0. For example, wHint 100 on a control with
			// border width 2 gives 100 - 4 = 96.
			wHint = wHint == SWT.DEFAULT ? wHint : Math.max(0, wHint - trimX);
			hHint = hHint == SWT.DEFAULT ? hHint : Math.max(0, hHint - trimY);
			size = control.computeSize(wHint, hHint, flushCache);
		}
		return size;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite , boolean)
	 */
	@Override
	protected void layout(Composite composite, boolean flushCache) {
		// Children are stacked from the top-left of the client area, offset by marginLeft and
		// marginTop. Each child gets the full inner width and its own preferred height. Nothing
		// clips a child that runs past the bottom, and marginBottom is not used here.
		Rectangle rect = composite.getClientArea();
		Control[] children = composite.getChildren();

		int count = children.length;
		if (count == 0) {
			return;
		}

		// For example, a client width of 200 with margins 4 and 6 gives each child a width of 190.
		int width = rect.width - (this.marginLeft + this.marginRight);
		int height = rect.height;
		int x = rect.x + this.marginLeft, y = rect.y + this.marginTop;

		for (Control child : children) {
			// A hidden child takes no space and adds no spacing.
			if (!child.getVisible()) {
				continue;
			}
			int childHeight = computeChildSize(child, SWT.DEFAULT, SWT.DEFAULT, flushCache).y;
			child.setBounds(x, y, width, childHeight);
			y += childHeight + this.spacing;
		}
		// Forces an immediate repaint once all bounds have been set.
		composite.redraw();
		composite.update();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists only the non-zero settings, as in "VerticalFillLayout {spacing=5}". If every
		// setting is zero, the result is "VerticalFillLayout {}".
		String string = getClass().getSimpleName() + " {";
		if (this.marginLeft != 0) {
			string += "marginLeft=" + this.marginLeft + " ";
		}
		if (this.marginRight != 0) {
			string += "marginRight=" + this.marginRight + " ";
		}
		if (this.marginTop != 0) {
			string += "marginTop=" + this.marginTop + " ";
		}
		if (this.marginBottom != 0) {
			string += "marginBottom=" + this.marginBottom + " ";
		}
		if (this.spacing != 0) {
			string += "spacing=" + this.spacing + " ";
		}
		// Drops the trailing space left by the last entry.
		string = string.trim();
		string += "}";
		return string;
	}
}
