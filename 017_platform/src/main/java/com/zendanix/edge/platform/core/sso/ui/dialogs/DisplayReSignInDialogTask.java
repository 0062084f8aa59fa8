/*
 * Shows the autofill sign-in dialog in re-sign-in mode on the UI thread when no sign-in dialog is
 * open. Status 1 asks the workbench to close. While the close is refused, a new dialog is opened
 * and the check repeats, so the loop ends on any other status or on a completed close.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;

public class DisplayReSignInDialogTask implements Runnable
{
    @Override
    public void run()
    {
        new UiThreadInvoker<Void>()
        {
            @Override
            protected Void invoke()
            {
                if (!SignInDialog.isOpened())
                {
                    SignInDialog signInDialog = new AutofillSignInDialog(Display.getCurrent().getActiveShell(), 1);
                    signInDialog.setMode(SignInDialogMode.RESIGN_IN_MODE);
                    int status = signInDialog.open();
                    if (status == 1)
                    {
                        boolean close = Workbench.getInstance().close();
                        while (!close && status == 1)
                        {

                            // A fresh dialog is built for each attempt and parented to the shell
                            // active at that point.
                            signInDialog = new AutofillSignInDialog(Display.getCurrent().getActiveShell(), 1);

                            signInDialog.setMode(SignInDialogMode.RESIGN_IN_MODE);
                            status = signInDialog.open();
                            if (status == 1)
                            {
                                close = Workbench.getInstance().close();
                            }
                        }
                    }
                }
                return null;
            }
        }.asyncExec();
    }
}
