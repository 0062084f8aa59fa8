/*
 * Dialog that blocks on open while hosting a caller-supplied composite, which is moved into the
 * dialog area on build and onto a fresh shell on close so it outlives the dialog.
 */
package com.zendanix.edge.platform.optional.notifications.internal.dialogs;

import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;
import com.zendanix.edge.platform.optional.notifications.listeners.ProvidedWindowListener;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Simple dialog hosting the given composite.
 */
public class NotificationDialog extends MySabreTrayDialog
{
  private final Composite composite;
  private String windowTitle;
  private int style;

  public NotificationDialog(Shell parent, Composite composite, int style)
  {
    // style bit 0x10 selects the RAC dialog header
    super(parent, (style & 0x10) != 0 ? "rac_dialog_header" : "dialog_header");
    this.composite = composite;
    this.style = style;
    // With block-on-open set, open returns only after the dialog closes.
    setBlockOnOpen(true);
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite area = (Composite) super.createDialogArea(parent);
    // The composite must already exist with another parent; it is reparented here rather than
    // created.
    composite.setParent(area);
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // style bits: 1 = OK only, 2 = Cancel only, 8 = no buttons, otherwise OK and Cancel
    if ((style & ProvidedWindowListener.ONLY_OK) != 0)
    {
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
    else if ((style & ProvidedWindowListener.ONLY_CANCEL) != 0)
    {
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    else
    {
      if ((style & ProvidedWindowListener.NO_BUTTONS) != 0)
      {
        return;
      }
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
  }

  @Override
  public boolean close()
  {
    // The shell is hidden and the composite moved to a new shell first, so disposing the dialog's
    // widgets in super.close does not dispose the caller's composite.
    getShell().setVisible(false);
    composite.setParent(new Shell());
    return super.close();
  }

  public void updateButtons()
  {
    // Either button may be absent depending on the style, hence the null checks.
    if (getButton(IDialogConstants.OK_ID) != null)
    {
      getButton(IDialogConstants.OK_ID).setText(IDialogConstants.OK_LABEL);
    }
    if (getButton(IDialogConstants.CANCEL_ID) != null)
    {
      getButton(IDialogConstants.CANCEL_ID).setText(IDialogConstants.CANCEL_LABEL);
    }

  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    // The title is read when the shell is configured, so setText must be called before open to
    // take effect.
    shell.setText(windowTitle);
  }

  public void setText(String windowTitle) {
    this.windowTitle = windowTitle;
  }
}
