/*
 * Holds a single manager that rebuilds the editor area as a grid of editor stacks. rearrangeAreas
 * merges every pane into the first stack and disposes the others. It then splits the area into
 * cols by rows stacks, recorded in the areas array, and spreads the sorted editors over them.
 * cols, rows and areas are shared state set by rearrangeAreas and read by determineStackFromIndex,
 * so arrangeEmulatorEditors needs a prior grid build.
 */
package com.zendanix.edge.platform.core.editor.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorAreaHelper;
import org.eclipse.ui.internal.EditorPane;
import org.eclipse.ui.internal.EditorSashContainer;
import org.eclipse.ui.internal.EditorStack;
import org.eclipse.ui.internal.LayoutPart;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Singleton class that manages behavior of the emulator areas
 * 
 */

@SuppressWarnings("restriction")
public class WorkbenchAreasManager {
	private int cols;

	private int rows;

	/**
	 * Indexed as [column][row]; the 6x6 size limits both columns and rows to at most 6.
	 */
	private LayoutPart areas[][] = new LayoutPart[6][6];

	private EditorAreaHelper editorHelpers;

	/**
	 * Created eagerly at class load. The constructor takes the editor presentation of the page
	 * active at that moment and leaves editorHelpers null if no page is active.
	 */
	private static final WorkbenchAreasManager instance = new WorkbenchAreasManager();

	private WorkbenchAreasManager() {
		WorkbenchPage page = getWorkbenchPage();
		if (page == null) {
			return;
		}

		editorHelpers = page.getEditorPresentation();
	}

	public static WorkbenchAreasManager getInstance() {
		return instance;
	}

	public void rearrangeAreas(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;

		EditorSashContainer sash = editorHelpers.getActiveWorkbook().getEditorArea();
		// The area stays hidden while stacks are removed and added, and is shown again after
		// editors are placed.
		sash.setVisible(false);
		resetAreas(sash);

		// After resetAreas only this stack remains, and it becomes cell (0,0).
		LayoutPart relative = (LayoutPart) sash.getEditorWorkbooks().get(0);
		// The reference part keeps ratioSize of its space. With cols 3, the first split keeps 1/3
		// and the next keeps 1/2 of the remaining 2/3, giving three equal columns.
		float ratioSize = (float) (1. / cols);
		putArea(0, 0, relative);

		for (int i = 1; i < cols; ++i) {
			EditorStack stack = EditorStack.newEditorWorkbook(sash, getWorkbenchPage());
			sash.add(stack, IPageLayout.RIGHT, ratioSize, relative);

			putArea(i, 0, stack);
			ratioSize = (float) (1. / (cols - i));
			relative = stack;
		}

		ratioSize = (float) (1. / rows);
		// Each new cell is split below the cell above it. The ratio restarts at 1/rows, e.g. 0.5
		// for two rows.
		for (int j = 1; j < rows; ++j) {
			for (int i = 0; i < cols; ++i) {
				relative = getArea(i, j - 1);

				EditorStack stack = EditorStack.newEditorWorkbook(sash, getWorkbenchPage());
				sash.add(stack, IPageLayout.BOTTOM, ratioSize, relative);

				putArea(i, j, stack);
			}

			ratioSize =  (float) (1. / (rows - j));
		}

		arrangeEmulatorEditors(sash);
		sash.setVisible(true);
	}

	public void arrangeEmulatorEditors(EditorSashContainer sash) {
		IEditorPart part = EditorUtils.getActiveEditor();

		// resetAreas moved every pane into cell (0,0), so all editors are taken from there.
		EditorStack first = (EditorStack) getArea(0, 0);
		EditorPane[] editors = first.getEditors();
		int index = 0;

		sortEditors(editors);

		for (EditorPane pane : editors) {
			if (pane != null) {
				index = handleStack(first, pane, index);
			}
		}

		// The editor that was active before the move is focused and then activated on the UI
		// thread.
		part.setFocus();
		EditorUtils.activateEditorAsync(part);
	}

	private int handleStack(EditorStack first, EditorPane activePane, int index) {
		// Index 0 maps to the first stack itself, so that pane is removed and added back to the
		// same stack.
		EditorStack target = determineStackFromIndex(index);

		first.remove(activePane);
		target.add(activePane);
		activePane.setWorkbook(target);

		index++;
		return index;
	}

	private void sortEditors(EditorPane[] editors) {
		Comparator<EditorPane> editorComp = new EditorComparator();
		Arrays.sort(editors, editorComp);
	}

	/**
	 * Cells are counted row by row and the index wraps with modulo. For a 2x2 grid, index 5
	 * becomes 1, which is cell (1,0).
	 */
	private EditorStack determineStackFromIndex(int index) {
		int pos = 0;

		if (index >= cols * rows) {
			index %= cols * rows;
		}

		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < cols; ++i) {
				if (index == pos) {
					return (EditorStack) getArea(i, j);
				}
				pos++;
			}
		}

		return (EditorStack) getArea(0, 0);
	}

	@SuppressWarnings("unchecked")
	private void resetAreas(EditorSashContainer sash) {
		// The loop runs over a copy, so sash.remove below cannot affect the list being iterated.
		List<EditorStack> areas = new ArrayList<EditorStack>(sash.getEditorWorkbooks());
		EditorStack first = areas.get(0);

		for (EditorStack stack : areas) {
			// The first stack is recognised by ID and kept as the target for every pane.
			if (stack.getID().equals(first.getID())) {
				continue;
			}

			for (EditorPane pane : stack.getEditors()) {
				stack.remove(pane);
				first.add(pane);
				pane.setWorkbook(first);
			}

			// The stack is hidden, detached from the sash and disposed only after its panes have
			// been moved out.
			stack.setVisible(false);
			sash.remove(stack);
			stack.dispose();
		}

		clearAreas();
	}

	private LayoutPart getArea(int i, int j) {
		return areas[i][j];
	}

	private void putArea(int i, int j, LayoutPart relative) {
		areas[i][j] = relative;
	}

	private void clearAreas() {
		// A new empty grid replaces the old one, so no stale stack references survive a rebuild.
		areas = new LayoutPart[6][6];
	}

	private WorkbenchPage getWorkbenchPage() {
		return (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
