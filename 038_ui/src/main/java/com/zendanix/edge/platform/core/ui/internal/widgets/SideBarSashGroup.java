/*
 * One pane of the SideBarSash: a header 26 px tall above a vertically scrolling item area that
 * fills the rest. Its resize listener records the height that SideBarSash.updateWeights reads
 * through getHeight, refits the sash when the active editor has changed and the height has left
 * the min–max range, and otherwise recomputes the items' minimum size when the scroll bar appears
 * or disappears. getMinHeight and getMaxHeight supply the bounds the sash's calculator clamps each
 * group to.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets;

import com.zendanix.edge.platform.core.ui.widgets.items.CToolsHeader;
import com.zendanix.edge.platform.core.ui.widgets.items.CToolsItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class SideBarSashGroup extends Composite {

	private static final int SEPARATOR_HEIGHT = 4;
	private String id;
	private int height;

	private CToolsHeader header;
	private SideBarSashGroupItems items;
	private IEditorPart prevEditor;
	private int prevHeight;

	public SideBarSashGroup(SideBarSash parent, String id) {
		// The parent must be a SideBarSash, since updateLayout casts getParent to it.
		super(parent, SWT.NONE);
		this.id = id;
		setData("id", "gr_" + id);
		header = new CToolsHeader(this, SWT.NONE);
		items = new SideBarSashGroupItems(this, SWT.V_SCROLL);

		layoutComponents();
	}

	private void layoutComponents() {
		setLayout(new FormLayout());
		FormData headerData = new FormData();
		headerData.top = new FormAttachment(0);
		headerData.left = new FormAttachment(0);
		headerData.right = new FormAttachment(100);
		headerData.height = 26;
		header.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		header.setLayoutData(headerData);

		FormData listData = new FormData();
		listData.top = new FormAttachment(header, 1);
		listData.bottom = new FormAttachment(100, 0);
		listData.left = new FormAttachment(0, 0);
		listData.right = new FormAttachment(100, 0);

		items.setLayoutData(listData);

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				SideBarSash sash = null;
				if (getParent() instanceof SideBarSash) {
					sash = ((SideBarSash) getParent());
				}
				height = getSize().y;
				if (sash != null) {
					IEditorPart currentEditor = sash.getActiveEditor();
					// The first resize adopts the current editor, so it never counts as an editor
					// change.
					if (prevEditor == null) {
						prevEditor = currentEditor;
					}
					if (currentEditor != prevEditor) { // fit layout when editor changed
						prevEditor = currentEditor;
						// && binds tighter than ||, so the sash is refit when the height is above
						// the maximum, or below the minimum once a previous height has been
						// recorded; the early return then skips the scroll-bar check.
						if (height > getMaxHeight() || height < getMinHeight() && prevHeight != 0) {
							sash.updateWeights();
						}
						prevHeight = height;
						return;
					}
				}

				// Scroll-bar visibility is compared before and after layout; only a change while
				// the window is not minimized recomputes the items' minimum size.
				boolean b1 = items.getVerticalBar().isVisible();
				layout();
 				boolean b2 = items.getVerticalBar().isVisible();
 				boolean minimized = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMinimized();
				if (b1 != b2 && !minimized) {
					updateLayout();
				}
			}

		});
	}

	public void updateLayout() {
		// The width hint is 120 px with the scroll bar and 135 px without; layout and minimum size
		// are applied twice so the second computeSize sees the children as laid out by the first,
		// and the sash is then told to update its spacer.
		int w = items.getVerticalBar().isVisible() ? 120 : 135;
		items.layout();
		items.setMinSize(getItemsParent().computeSize(w, SWT.DEFAULT));
		items.layout();
		items.setMinSize(getItemsParent().computeSize(w, SWT.DEFAULT));

		((SideBarSash) getParent()).groupLayoutUpdated();
	}

	public void updateItemsLayout() {
		int w = items.getVerticalBar().isVisible() ? 120 : 135;
		items.setMinSize(getItemsParent().computeSize(w, SWT.DEFAULT));
	}

	boolean isVerticalBarVisible() {
		return items.getVerticalBar().isVisible();
	}

	public void refreshItems() {
		for (Control c : getItemsParent().getChildren()) {
			if (c instanceof CToolsItem) {
				((CToolsItem) c).refreshState();
			}
		}
	}

	public void setTitle(String text) {
		header.setText(text);
	}

	/**
	 * 
	 * @return height of the full list of items including the group header, or the
	 *         min height when the group has no items
	 */
	int getMaxHeight() {
		// A group with no item children reports its minimum as its maximum, so the calculator
		// holds it at the minimum height.
		boolean closed = ((Composite) items.getContent()).getChildren().length == 0;
		return closed ? getMinHeight() : items.getMinHeight() + header.getSize().y + SEPARATOR_HEIGHT - 1;
	}

	/**
	 * 
	 * @return height of the closed group (only header + first row of items)
	 */
	int getMinHeight() {
		// Example: a 26 px header and a 20 px first row give 26 + 20 + 4 = 50.
		return header.getSize().y + items.getFirstItemHeight() + SEPARATOR_HEIGHT;
	}

	int getHeight() {
		return height;
	}

	public Composite getItemsParent() {
		return (Composite) items.getContent();
	}

	public String getId() {
		return id;
	}

	
	
}
