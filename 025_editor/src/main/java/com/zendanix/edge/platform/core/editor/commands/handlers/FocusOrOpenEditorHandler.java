/*
 * Matches editors by the "editorId" parameter against the editor references of the active page in
 * the active workbench window. Opening first tries EditorUtils.openEditor with the id alone. Only
 * when that returns null does it build an input, persistent or not according to "persistInd",
 * labelled with "name". Focusing walks the page's sorted editors from the end and activates the
 * first match it meets there.
 */
package com.zendanix.edge.platform.core.editor.commands.handlers;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.core.editor.editors.inputs.NonPersistentEditorInput;
import com.zendanix.edge.platform.core.editor.internal.inputs.DefaultEditorInput;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

public class FocusOrOpenEditorHandler extends AbstractFocusOrOpenEditorHandler {

	private static final String EDITOR_ID = "editorId";
	private static final String PERSISTENT_IND = "persistInd";
	
	@Override
	protected void openEditor(Map<String, String> map) {
		String editorId = map.get(EDITOR_ID);
		 String isPersistentInd = map.get(PERSISTENT_IND);
	        // A missing persistInd counts as persistent. Any other value gives false unless it
	        // equals "true" ignoring case, so "yes" or "1" give a non-persistent input.
	        Boolean isPersistent = (isPersistentInd == null) ? true : Boolean
	                .valueOf(isPersistentInd);
		IEditorPart part = EditorUtils.openEditor(editorId);
		// Null means the id-only open produced no part, so a second open supplies an explicit
		// input, with the name value passed for both text arguments.
		if (part == null) {
			AbstractEditorInput editorInput = null;
			String name = map.get("name");

			if (!isPersistent) {
				editorInput = new NonPersistentEditorInput();
			} else {
				editorInput = new DefaultEditorInput();
			}

			EditorUtils.openEditor(editorId, name, name, editorInput);
		}
	}

	@Override
	protected boolean isEditorOpened(Map<String, String> map) {
			String editorId = map.get(EDITOR_ID);
			boolean opened = false;
		    // The loop stops at the first reference with a matching id. A missing editorId matches
		    // nothing, because equals(null) is false.
		    for(IEditorReference ref: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()){
		         if(ref.getId().equals(editorId)){
		        	 opened = true;
		        	 break;
		         }
		     }
		
		return opened;
	}

	@Override
	protected boolean isActiveEditor(Map<String, String> map) {
		String editorId = map.get(EDITOR_ID);
		String activeEditorId = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getSite().getId();
		 // The check is done on activeEditorId, so a null active site id gives false rather than
		 // an exception.
		 if(activeEditorId != null && activeEditorId.equals(editorId)){
			 return true;
		 }
		return false;
	}

	@Override
	protected void setFocusOnEditor(Map<String, String> map) {
		String editorId = map.get(EDITOR_ID);
		  WorkbenchPage page = ((WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		  IEditorReference[] refs = page.getSortedEditors();
		  // Walking backwards picks the last matching entry of getSortedEditors. getEditor(true)
		  // restores the part if it is not yet created, so activate gets a real part.
		  for(int i = refs.length - 1 ; i >=0; i--){
		   if(refs[i].getId().equals(editorId)){
		    IEditorPart part = refs[i].getEditor(true);
		    page.activate(part);
		    break;
		   }
		  }
	}
}
