/*
 * Reopens the SLAP sign-in dialog in re-sign-in mode on the UI thread, unless one is already open.
 * The services handed to the constructor are only passed on to each new dialog. When the dialog
 * returns status 1, the workbench is asked to close. If the close is refused, a fresh dialog opens
 * and the cycle repeats, so the application cannot go on without a new sign-in.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;

public class DisplayReSignInDialogForSlapTask implements Runnable
{
    private ILoggerService loggerService;
    private IProfileService profileService;
    private IConfigService configService;
    private IRestService restService;
    private IWorkStationIdService workstationIdService;
    
    private ISelectableContainer<ProfileContext> profileContextContainer;
    private IDynamoUiService uiService;

    public DisplayReSignInDialogForSlapTask(IProfileService profileService, IConfigService configService,
            IRestService restService, IWorkStationIdService workstationIdService,
            final ILoggerService loggerService,
            ISelectableContainer<ProfileContext> profileContextContainer, IDynamoUiService uiService)
    {
        this.profileService = profileService;
        this.configService = configService;
        this.restService = restService;
        this.loggerService = loggerService;
        this.workstationIdService = workstationIdService;
        this.profileContextContainer = profileContextContainer;
        this.uiService = uiService;
    }

    @Override
    public void run()
    {
        new UiThreadInvoker<Void>()
        {
            @Override
            protected Void invoke()
            {
                // This guard keeps a second SLAP dialog from stacking on top of one already
                // showing.
                if (!SignInDialogForSlap.isOpen())
                {
                    int status = 1;
                    boolean close = false;
                    // The loop exits when a dialog returns any status other than 1, or when
                    // close() succeeds. For example, status 1, then a refused close, then status 0
                    // ends after two dialogs without closing the application.
                    while (!close && status == 1)
                    {
                        status = openDialog();
                        if (status == 1)
                        {
                            close = closeApp();
                        }
                    }
                }
                return null;
            }
        }.asyncExec();
    }

    private SignInDialogForSlap getDialog()
    {
        // A new dialog is built for every attempt and parented to whichever shell is active at
        // that moment.
        SignInDialogForSlap dialog = new SignInDialogForSlap(Display.getCurrent().getActiveShell(), 1,
                this.profileService, this.configService, this.restService, this.workstationIdService, this.loggerService,
                this.profileContextContainer, this.uiService);
        dialog.setMode(SignInDialogMode.RESIGN_IN_MODE);
        return dialog;
    }

    private int openDialog()
    {
        return getDialog().open();
    }

    private boolean closeApp()
    {
        // Returns false when the close is refused, which sends the loop back to open another
        // dialog.
        return Workbench.getInstance().close();
    }
}
