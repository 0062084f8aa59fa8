/*
 * Hosts a single inner column composite inside a scrolled area that stretches its content to the
 * viewport and scrolls vertically below a 135-pixel minimum width. Children stack with no margins
 * or gaps, and layout passes reach one level into nested composites.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SideBarSashGroupItems extends ScrolledComposite {
	private Composite c;

	public SideBarSashGroupItems(Composite parent, int style) {
		super(parent, style);
		c = new Composite(this, SWT.NONE);
		c.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		GridLayout l = new GridLayout(1, true);
		l.marginHeight = 0;
		l.marginWidth = 0;
		l.horizontalSpacing = 0;
		l.verticalSpacing = 0;
		c.setLayout(l);

		setContent(c);
		setExpandHorizontal(true);
		setExpandVertical(true);
		setMinWidth(135);

		addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				setFocus();
			}
		});
		// Tripling the scrollbar's per-click step makes each arrow click or wheel notch move three
		// times the default distance.
		getVerticalBar().setIncrement(getVerticalBar().getIncrement() * 3);
	}

	@Override
	public void layout() {
		super.layout();
		// Only direct composite children are re-laid out here; deeper descendants rely on their
		// own layout calls.
		for (Control ch : c.getChildren()) {
			if (ch instanceof Composite) {
				((Composite) ch).layout();
			}
		}
	}

	public int getFirstItemHeight() {
		int height = 0;
		Composite content = (Composite) getContent();
		Control[] childrenList = content.getChildren();
		// With no children the height stays 0.
		if (childrenList.length > 0) {
			height = childrenList[0].getSize().y;
		}
		return height;
	}
}
