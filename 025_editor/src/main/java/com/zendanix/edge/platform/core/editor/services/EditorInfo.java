/*
 * Immutable pair of an editor id and the name of its input, both fixed at construction and taken
 * as given, null included.
 */
package com.zendanix.edge.platform.core.editor.services;

/**
 * Describes one editor: its id and the name of its input.
 */
public class EditorInfo {

	private final String editorId;

	private final String name;

	/**
	 * Creates the description of one editor.
	 * 
	 * @param editorId
	 *            id of the editor
	 * @param name
	 *            name of the editor's input
	 */
	public EditorInfo(String editorId, String name) {
		this.editorId = editorId;
		this.name = name;
	}

	/**
	 * @return the editor id
	 */
	public String getEditorId() {
		return editorId;
	}

	/**
	 * @return the name of the editor's input
	 */
	public String getName() {
		return name;
	}
}
