/*
 * Orders editor panes by delegating to the first editor when it implements Comparable, and by
 * title otherwise.
 */
package com.zendanix.edge.platform.core.editor.utils;

import java.util.Comparator;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.EditorPane;

/**
 * Compares editors for sorting in workbench.
 * 
 */
class EditorComparator implements Comparator<EditorPane> {

	@Override
	public int compare(final EditorPane editor1, final EditorPane editor2) {
		// getEditor(false) does not restore the editor, so either part may be null.
		final IEditorPart part1 = editor1.getEditorReference().getEditor(false);
		final IEditorPart part2 = editor2.getEditorReference().getEditor(false);
		// Only the first part is checked for Comparable. The second part is passed to compareTo as
		// it is.
		if (part1 instanceof Comparable<?>) {
			@SuppressWarnings("unchecked")
			final Comparable<IEditorPart> comp = (Comparable<IEditorPart>) part1;
			return comp.compareTo(part2);
		} else {
			// Titles are compared case-insensitively, so "alpha" sorts before "Beta".
			final String t1 = editor1.getEditorReference().getTitle();
			final String t2 = editor2.getEditorReference().getTitle();
			return t1.compareToIgnoreCase(t2);
		}
	}
}
