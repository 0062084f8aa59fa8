package com.zendanix.edge.platform.core.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.FormColors;

/**
 * An SWT Composite that renders a gradient image.
 * 
 */
public class CGradientComposite extends Composite {

	private Image gradientImage;
	/**
	 * The image is rebuilt only when the height changes or no image exists, so width changes alone
	 * trigger no rebuild.
	 */
	private int lastHeight = 0;

	/** whether to draw separator lines at bottom of the composite */
	private boolean drawSeparator = true;
	/** whether to draw border */
	private boolean drawBorder = false;

	private Color gradStart;

	private Color gradEnd;

	private Color sepColor1;
	private Color sepColor2;

	public CGradientComposite(Composite parent, int style) {
		super(parent, style);
		// get the form colors
		FormColors colors = new FormColors(getDisplay());
		gradStart = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START");//$NON-NLS-1$
		gradEnd = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_END");//$NON-NLS-1$
		sepColor1 = colors.getColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE1");//$NON-NLS-1$
		sepColor2 = colors.getColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE2");//$NON-NLS-1$

		addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				updateGradientImage();
			}
		});
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event e) {
				gradientImage.dispose();
			}
		});
		updateGradientImage();
	}

	private void updateGradientImage() {
		Rectangle rect = getBounds();
		if (lastHeight != rect.height || gradientImage == null) {
			// Three rows are kept free at the bottom: two separator lines at height-3 and
			// height-2, and the last row is left unfilled.
			int hHint = isDrawSeparator() ? 3 : 0;
			int width = isDrawBorder() ? rect.width : 1;
			// Image needs a positive size, so a height of 0 (for example before the first resize)
			// becomes 1. The image it replaces is disposed first.
			if (gradientImage != null) {
				gradientImage.dispose();
			}
			gradientImage = new Image(getDisplay(), width, Math.max(1, rect.height));

			GC gc = new GC(gradientImage);
			// The vertical gradient runs from gradEnd at the top to gradStart just above the
			// separator rows.
			Pattern p1 = new Pattern(getDisplay(), 0, 0, 0, rect.height - hHint, gradEnd, gradStart);
			gc.setBackgroundPattern(p1);
			gc.fillRectangle(0, 0, rect.width, rect.height - hHint);
			// The Pattern owns a native resource, so it is disposed once the fill is done.
			p1.dispose();
			if (isDrawSeparator()) {
				gc.setForeground(sepColor1);
				gc.drawLine(0, rect.height - 3, rect.width, rect.height - 3);
				gc.setForeground(sepColor2);
				gc.drawLine(0, rect.height - 2, rect.width, rect.height - 2);
			}

			if (isDrawBorder()) {
				// 1 px frame
				gc.setForeground(sepColor2);
				gc.drawLine(0, 0, rect.width, 0);
				gc.drawLine(0, 0, 0, rect.height - 1);
				gc.setForeground(sepColor1);
				gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
				gc.drawLine(rect.width - 1, 0, rect.width - 1, rect.height - 1);
			}
			gc.dispose();
			// The background image is tiled, so a one pixel wide image fills the whole width.
			setBackgroundImage(gradientImage);
			lastHeight = rect.height;
		}
	}

	/**
	 * @return true if separator lines will be drawn at bottom
	 */
	public boolean isDrawSeparator() {
		return drawSeparator;
	}

	/**
	 * If the separator lines are drawn at bottom of the composite.
	 * @param drawSeparator
	 */
	public void setDrawSeparator(boolean drawSeparator) {
		// The new setting takes effect only when the image is next rebuilt, which happens on a
		// height change.
		this.drawSeparator = drawSeparator;
	}

	/**
	 * @return true if rectangular border will be drawn around
	 */
	public boolean isDrawBorder() {
		return drawBorder;
	}

	/**
	 * If rectangular border will be drawn around
	 * @param drawBorder
	 */
	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

}
