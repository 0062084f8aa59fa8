/*
 * Opens the SLAP sign-in dialog in SI mask mode for one EPR and PCC on the UI thread, unless one
 * is already open, and reports its lifecycle to the web UI. It raises a "slap-window" event with
 * "open" before the dialog, then "cancel" or "ok" depending on the status the dialog returns.
 * Unlike the re-sign-in task, it makes a single attempt and never closes the application.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;

import org.eclipse.swt.widgets.Display;

public class DisplaySiMaskDialogForSlapTask implements Runnable
{
    private ILoggerService loggerService;
    private IProfileService profileService;
    private IConfigService configService;
    private IRestService restService;
    private IWorkStationIdService workstationIdService;
    
    private ISelectableContainer<ProfileContext> profileContextContainer;
    /**
     * These two values identify what the mask applies to, and both go into the dialog's mode data.
     */
    private String epr;
    private String pcc;
    private IDynamoUiService uiService;

    public DisplaySiMaskDialogForSlapTask(IProfileService profileService, IConfigService configService,
            IRestService restService, IWorkStationIdService workstationIdService,
            final ILoggerService loggerService,
            ISelectableContainer<ProfileContext> profileContextContainer, String epr, String pcc, IDynamoUiService uiService)
    {
        this.profileService = profileService;
        this.configService = configService;
        this.restService = restService;
        this.loggerService = loggerService;
        this.workstationIdService = workstationIdService;
        this.profileContextContainer = profileContextContainer;
        this.epr = epr;
        this.pcc = pcc;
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
                if (!SignInDialogForSlap.isOpen())
                {
                    // Events go to the service fetched here from the activator; the uiService
                    // field is only handed on to the dialog.
                    IDynamoUiService ui = Activator.getDefault().getServiceReference(IDynamoUiService.class);
                    //notify UI that the sign in dialog is being opened
                    ui.triggerEvent("slap-window", new Object[] {"open"});
                    // Status 1 maps to "cancel", and every other status, 0 included, maps to "ok".
                    if (openDialog() == 1)
                    {
                        ui.triggerEvent("slap-window", new Object[] {"cancel"});
                    }
                    else
                    {
                        ui.triggerEvent("slap-window", new Object[] {"ok"});
                    }
                }
                return null;
            }
        }.asyncExec();
    }

    private SignInDialogForSlap getDialog()
    {
        // Built fresh on each call and parented to the shell active on the UI thread.
        SignInDialogForSlap dialog = new SignInDialogForSlap(Display.getCurrent().getActiveShell(), 1,
                this.profileService, this.configService, this.restService, this.workstationIdService, this.loggerService,
                this.profileContextContainer, this.uiService);
        dialog.setMode(SignInDialogMode.SI_MASK_MODE);
        // The mode data joins the two values with a hyphen: epr "X1" and pcc "AB" give "X1-AB",
        // and a null value is written as the text "null".
        dialog.setModeData(String.format("%s-%s", this.epr, this.pcc));
        return dialog;
    }

    private int openDialog()
    {
        return getDialog().open();
    }
}
