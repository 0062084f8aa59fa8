/*
 * A vertical SashForm whose SideBarSashGroup children get weights recomputed from each group's
 * minimum, maximum and current height. addSideBarSashListeners hooks every Sash and the form
 * itself; a finished sash drag, or a resize while the window's minimized state is unchanged, goes
 * through updateWeights, which feeds a WeightsCalculator and applies its per-mille weights.
 * storeWeights and getStoredWeights are no-op defaults that a subclass can override to persist
 * weights. groupLayoutUpdated casts the parent to CApplicationSideBar, so this form must be placed
 * in one.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets;

import com.zendanix.edge.platform.core.ui.internal.utils.ColorUtils;
import com.zendanix.edge.platform.core.ui.widgets.CApplicationSideBar;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * This class implements the sash
 *
 */
public class SideBarSash extends SashForm {

	/**
	 * SWT reports intermediate drag steps with detail SWT.DRAG; only the final selection with
	 * detail NONE refits and stores the weights.
	 */
	private SelectionListener sashListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			if (event.detail == SWT.NONE) {
				sashSelected((Sash) event.widget);
			}
		}
	};

	private ControlListener controlListener = new ControlAdapter() {
		@Override
		public void controlResized(ControlEvent e) {
				// A resize that comes with minimizing or restoring the window only records the new
				// state, so that resize does not refit the weights.
				boolean minimizeState = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMinimized();
				layout();
				if(minimizeState==prevMinimizedState) {
					updateWeights();
					} else {
					prevMinimizedState = minimizeState;
				}
		}

	};

	private boolean prevMinimizedState;
	
	private PaintListener paintListener = new PaintListener() {
		// The grip is a 70 by 5 pixel rectangle centred on each sash.
		private int w = 70;
		private int h = 5;

		@Override
		public void paintControl(PaintEvent e) {
			Point size = ((Control) e.widget).getSize();
			int x = (size.x - w) / 2;
			int y = (size.y - h) / 2;

			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_GRAY));
			e.gc.setBackground(ColorUtils.getSystemColor(e.display, SWT.COLOR_WHITE));
			e.gc.fillRectangle(x, y, w, h);
			e.gc.drawRectangle(x, y, w, h);
		}
	};

	
	public SideBarSash(Composite parent) {
		super(parent, SWT.VERTICAL);
		// SASH_WIDTH is SashForm's own field; it is set before the parent's first layout so the 10
		// px sashes are used from the start.
		SASH_WIDTH = 10;
		getParent().layout();
	}

	/**
	 * Called when group layout is updated, it checks if the vertical bar of a
	 * visible group is shown and sets the side bar spacer visibility accordingly
	 */
	public void groupLayoutUpdated() {
		boolean barVisible = false;
		for (int i = 0; i < getGroupsCount(); i++) {
			SideBarSashGroup g = getGroup(i);
			// The spacer is shown when some group has its scroll bar visible and either no control
			// is maximized or that group is the maximized one.
			if (g.isVerticalBarVisible() && (getMaximizedControl() == null || getMaximizedControl().equals(g))) {
				barVisible = true;
				break;
			}
		}

		CApplicationSideBar sideBar = (CApplicationSideBar) getParent();
		sideBar.setSpacerVisible(barVisible);
	}

	public void storeWeights() {
	}

	public int[] getStoredWeights() { // the default implementation
		return getWeights();
	}

	/**
	 * @param sash
	 *            the selected sash
	 */
	protected void sashSelected(Sash sash) {
		// The first pass lays the groups out, which makes each group's resize listener record its
		// new height; the second pass computes from those heights before the result is stored.
		updateWeights();
		updateWeights(); // render
		storeWeights();
	}

	public void addSideBarSashListeners() { // this will be used to add listeners to sash and change weights
		for (Control c : getChildren()) {
			if (c instanceof Sash) {
				Sash sash = (Sash) c;
				// Removing before adding keeps repeated calls from registering the same listener
				// twice.
				sash.removeSelectionListener(sashListener);
				sash.addSelectionListener(sashListener);
				sash.removePaintListener(paintListener);
				sash.addPaintListener(paintListener);
			}
		}

		removeControlListener(controlListener);
		addControlListener(controlListener);
		updateWeights();
	}

	public void updateWeights() { // change weights according to min/max height and total size
		if (isDisposed()) {
			return;
		}

		WeightsCalculator calc = new WeightsCalculator();
		// The calculator shares out 10 pixels less than the client height, and the loop takes the
		// first children in order as groups, so as many leading children as there are weights must
		// be SideBarSashGroups.
		int th = getClientArea().height - 10;
		calc.setTotalHeight(th);

		for (int i = 0; i < getWeights().length; i++) {
			SideBarSashGroup ag = (SideBarSashGroup) getChildren()[i];
			calc.addGroupSizes(ag.getMinHeight(), ag.getMaxHeight(), ag.getHeight());
		}

		int[] w = calc.getweights();
		setWeights(w);
		layout();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.custom.SashForm#setWeights(int[])
	 */
	@Override
	public void setWeights(int[] w) { // for internal use (in updateweights function)
		// The last group can absorb a negative remainder in the calculator, so weights are made
		// positive here, in the caller's array itself.
		for (int i = 0; i < w.length; i++) {
			w[i] = Math.abs(w[i]);
		}
		super.setWeights(w);
	}

	public SideBarSashGroup getGroup(String id) {
		for (Control c : getChildren()) {
			if (c instanceof SideBarSashGroup) {
				String curId = ((SideBarSashGroup) c).getId();
				if (id.equals(curId)) {
					return ((SideBarSashGroup) c);
				}
			}
		}
		return null;
	}

	/**
	 * The index counts only SideBarSashGroup children, skipping the Sash controls between them,
	 * and null is returned past the last group.
	 */
	private SideBarSashGroup getGroup(int no) {
		int i = 0;
		for (Control c : getChildren()) {
			if (c instanceof SideBarSashGroup) {
				if (i == no) {
					return ((SideBarSashGroup) c);
				}
				i++;
			}
		}
		return null;
	}

	public int getGroupsCount() {
		int len = 0;
		for (Control c : getChildren()) {
			if (c instanceof SideBarSashGroup) {
				len++;
			}
		}
		return len;
	}

	public IEditorPart getActiveEditor() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			return page.getActiveEditor();
		}
		return null;
	}

	private static class WeightsCalculator {
		private int totalAvailSize;
		private List<GroupSizes> list = new LinkedList<GroupSizes>();

		public void setTotalHeight(int h) {
			totalAvailSize = h;
		}

		public void addGroupSizes(int min, int max, int cur) {
			GroupSizes gs = new GroupSizes();
			gs.max = max;
			gs.min = min;
			gs.cur = cur;
			list.add(gs);
		}

		public int[] getweights() {
			// Example: total 400 with groups (min 50, max 300, cur 100) and (min 50, max 100, cur
			// 100); clamping leaves 100 and 100, the grow loop below adds pixels only to the first
			// group until it reaches 300, and the weights come out as 750 and 250.
			for (GroupSizes gs : list) { // clamp group sizes to their min/max
				gs.cur = gs.cur < gs.min ? gs.min : (gs.cur > gs.max ? gs.max : gs.cur);
			}
			// The flag is shared by both loops; when shrinking stops because every group is at its
			// minimum, the grow loop is skipped too.
			boolean updated = true; // prevent from infinite loop

			while (getCurTotalSize() > totalAvailSize && updated) {
				updated = false; // overload, substract some pixels from groups until fit or all in min size
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).cur > list.get(j).min) {
						updated = true;
						list.get(j).cur--; // substract 1px from the group
						if (getCurTotalSize() <= totalAvailSize) {
							break; // fit inside
						}
					}
				}
			}

			while (getCurTotalSize() < totalAvailSize && updated) {
				updated = false; // add some pixels to groups until fit or all in max size
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).cur < list.get(j).max) {
						updated = true;
						list.get(j).cur++; // add 1px to the group
						if (getCurTotalSize() >= totalAvailSize) {
							break; // fit inside
						}
					}
				}
			}

			// finally, adjust the size of last item to absorb the remaining difference
			int diff = totalAvailSize - getCurTotalSize();
			// The remainder goes to the last group even past its bounds: two groups held at a
			// minimum of 60 in a total of 100 leave a diff of -20, so the last one becomes 40.
			list.get(list.size() - 1).cur += diff;

			int[] w = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 1000 * cur / total is integer division, so each weight is already truncated to
				// per mille before Math.round sees it.
				double perc = Math.round(1000 * list.get(i).cur / totalAvailSize);
				w[i] = (int) perc;
			}
			return w;
		}

		private int getCurTotalSize() {
			int sum = 0;
			for (GroupSizes gs : list) {
				sum += gs.cur;
			}
			return sum;
		}

		private static class GroupSizes {
			int max;
			int min;
			int cur;
		}
	}

}
