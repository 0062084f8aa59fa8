/*
 * Borderless popup shell that lays out its children in one column with no margins or spacing. It
 * hides itself when the shell is deactivated, when it loses focus or when it is clicked.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class CToolBarPopup extends Shell {
	
	public CToolBarPopup() {
		// The parent is whichever shell is active at construction time, and NO_TRIM removes the
		// title bar and border.
		super(Display.getDefault().getActiveShell(), SWT.NO_TRIM);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		pack();
		addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				hidePopup();
			}
		});
		addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
				hidePopup();
			}
			
			public void focusGained(FocusEvent e) {
			}
		});
		addListener(SWT.MouseDown, new Listener() {
			
			public void handleEvent(Event event) {
				hidePopup();
			}
		});
	}
	
	/**
	 * Hides rather than disposes, so the popup can be shown again. The guards make it a no-op when
	 * more than one of the three triggers fires for the same dismissal.
	 */
	private void hidePopup() {
		if (!isDisposed() && getVisible()) {
			setVisible(false);
		}
	}

	protected void checkSubclass() {
		// DO NOTHING
	}

}
