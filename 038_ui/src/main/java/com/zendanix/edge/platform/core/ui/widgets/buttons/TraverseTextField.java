/*
 * Wraps a multi-line, wrapping text area in a white composite with a right margin of 20. Tab moves
 * focus out of the text area instead of inserting a tab character. A verify listener rejects any
 * inserted text that contains a character from a fixed set of symbols.
 */
package com.zendanix.edge.platform.core.ui.widgets.buttons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class TraverseTextField extends Composite {

	private Text text;

	private static final int TEXTAREA_HEIGHT = 50;
	private static final int TEXTAREA_WIDTH = 150;

	public TraverseTextField(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 20;
		this.setLayout(layout);

		Color white = new Color(PlatformUI.getWorkbench().getDisplay(), 255,255,255);
		this.setBackground(white);

		text = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER );

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = TEXTAREA_HEIGHT;
		gridData.widthHint = TEXTAREA_WIDTH;
		text.setLayoutData(gridData);
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Setting doit for Tab-next lets the traversal happen, so focus moves on; a
				// multi-line Text would otherwise keep the Tab as input.
				if(e.detail == SWT.TRAVERSE_TAB_NEXT){
					e.doit = true;
				}
			}
		});
		
		white.dispose();

		text.addVerifyListener(new CheckForEmulatorSpecialKeys());
	}

	public Text getTextField() {
		return text;
	}
	
	/**
	 * Tests each character of the inserted text on its own. A single match blocks the whole
	 * insertion, so pasting "a(b" inserts nothing. Deletions carry empty text, so they are never
	 * blocked.
	 */
	private class CheckForEmulatorSpecialKeys implements VerifyListener
	{

		public void verifyText( VerifyEvent e )
		{
			char[] entered = e.text.toCharArray();
			boolean containsChar = false;			
			for (char c : entered) {
				// The character class holds ? @ # % & ~ ! ( ) + > < ; [ ] and =, and each test is
				// against one character.
				String regex = "^[?@#%&~!()+?><;\\[\\]\\=]*$";
				if(String.valueOf(c).matches(regex)){
					containsChar = true;
					break;
				}
			}
			
			if(containsChar) {
				// reject input containing emulator special characters
				e.doit = false;
				return;
			}
		}
		
	}

}
