/*
 * Concrete sidebar manager for a CToolsSideBar. Each item becomes a CToolsItem created after an
 * optional top CToolsSeparator. After an update it adds a closing separator, adds arrow labels to
 * both containers when items overflowed, packs the containers and lays out the active shell. Arrow
 * labels get the listener registered through addMouseListener, and a mouse-up on any item hides
 * the popup.
 */
package com.zendanix.edge.platform.core.ui.internal.commands.managers;

import com.zendanix.edge.platform.core.ui.internal.widgets.CToolsSideBar;
import com.zendanix.edge.platform.core.ui.widgets.items.CAbstractItem;
import com.zendanix.edge.platform.core.ui.widgets.items.CToolsItem;
import com.zendanix.edge.platform.core.ui.widgets.items.CToolsSeparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@Deprecated
public class SideBarManager extends AbstractSideBarContributionManager {
	
	private CToolsSideBar bar;
	private CToolsSeparator lastSeparator;
	/**
	 * SWT's addListener rejects null, so this must be set before an update that overflows creates
	 * the arrow labels.
	 */
	private Listener mouseListener;
	private Label downNarrow;
	
	public SideBarManager(CToolsSideBar bar){
		this.bar = bar;
	}
	

	@Override
	public Composite getItemsContainer(){
		return bar.getItemsContainer();
	}
	
	@Override
	public boolean isContainerExists() {
		if (bar != null && !bar.isDisposed()){
			return true;
		}
		return false;
	}

	@Override
	protected CAbstractItem createItem(Composite container, IContributionItem src, boolean isSeparatorSkipped) {
		CToolsItem item = null;
		CToolsSeparator sep = null;
		if (!isSeparatorSkipped){
			// Created before the item, so the separator sits above it in the container's child
			// order.
			sep = new CToolsSeparator(container, SWT.NONE);
		}
		item = new CToolsItem(container, SWT.NONE, src);
		item.setTopSeparator(sep);
		item.setCallbackListener(new CallbackListener());
		return item;
	}


	@Override
	protected List<Control> getItemControls(CAbstractItem item) {
		CToolsSeparator sep = ((CToolsItem)item).getTopSeparator();
		// Groups the item with its top separator so both are disposed together.
		return Arrays.asList(new Control[] {item, sep});
	}


	@Override
	protected List<Control> getAdditionalControlsToRemove(Composite container) {
		if (lastSeparator != null && !lastSeparator.isDisposed()){
			return Arrays.asList(new Control[] {lastSeparator});
		}
		return Collections.emptyList();
	}


	@Override
	protected void updateItemsContainer(int size, boolean broken, boolean isLastSeparatorSkipped) {
		// Cleared first so that the value left after this call describes only the controls built
		// now.
		lastSeparator = null;
		boolean visible = size > 0;
		if (isContainerExists()){
			// Hides the bar's parent when there are no items, and shows it otherwise.
			bar.getParent().setVisible(visible);
			if (visible){
				if (!isLastSeparatorSkipped){
					lastSeparator = new CToolsSeparator(getItemsContainer(), SWT.NONE);
				}else{
					// lastSeparator was cleared above, so this leaves it null.
					lastSeparator = (CToolsSeparator) doDispose(lastSeparator);
				}
				if (broken){
					// When overflowing, a separator still precedes the down arrow even if the
					// closing separator was skipped.
					if (lastSeparator == null){
						new CToolsSeparator(getItemsContainer(), SWT.NONE);
					}
					// The down arrow closes the visible list; the popup then gets a separator and
					// an up arrow.
					downNarrow = createArrowElement(getItemsContainer(), CToolsSideBar.DOWN_IMG);
					new CToolsSeparator(getPopupContainer(), SWT.NONE);
					createArrowElement(getPopupContainer(), CToolsSideBar.UP_IMG);
				}
				doPack();
			}
			// The shell is laid out only when an active workbench window exists.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null){
				window.getShell().layout();
			}
		}
	}

	/**
	 * Disposes the composite if it is still live, and returns null in every case.
	 */
	private Composite doDispose(Composite c) {
		if (c != null){
			if (!c.isDisposed()){
				c.dispose();
			}
			c = null;
		}
		return c;
	}


	private void doPack() {
		getItemsContainer().pack();
		// The popup's parent is packed before the popup itself.
		getPopupContainer().getParent().pack();
		getPopupContainer().pack();
	}
	
	
	private Label createArrowElement(Composite container, Image img) {
		final Label lbl = new Label(container, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
		lbl.setLayoutData(data);
		lbl.addListener(SWT.MouseDown, mouseListener);
		lbl.setImage(img);
		lbl.setVisible(true);
		return lbl;
	}
	
	public void addMouseListener(Listener list){
		this.mouseListener = list;
	}

	@Override
	public Composite getPopupContainer() {
		return bar.getPopupItemsContainer();
	}

	
	
	public Label getDownNarrow() {
		return downNarrow;
	}


	/**
	 * A mouse-up on any item hides the popup.
	 */
	private class CallbackListener implements Listener{

		@Override
		public void handleEvent(Event event) {
			if (event.type == SWT.MouseUp){
				bar.hidePopup();
			}
		}
		
	}
	
	public void refreshToolItems(){
		bar.updateItems();
	}

}
