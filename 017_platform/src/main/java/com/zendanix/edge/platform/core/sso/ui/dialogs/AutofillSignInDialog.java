/*
 * Adds profile-driven helpers to the sign-in dialog. A tooltip on the user field draws its text
 * from the profile container. Observers on that container fill the user and PCC fields with a
 * profile's agent ID and PCC, and move focus to the password field. The container is looked up
 * once per attach through an overridable method, and the three observers are removed when the user
 * field is disposed.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.sso.internal.helper.AgentIdContextSource;
import com.zendanix.edge.platform.core.sso.internal.helper.ProfileToStringTranslator;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;
import com.zendanix.edge.platform.core.ui.widgets.helpers.AutofillText;
import com.zendanix.edge.platform.core.ui.widgets.helpers.TextTooltipWrapper;

import java.util.Observer;

import org.eclipse.swt.widgets.Shell;

public class AutofillSignInDialog extends SignInDialog
{
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    
    private ISelectableContainer<ProfileContext> contextContainer;
    
    public AutofillSignInDialog(Shell parentShell, int dialogType)
    {
        super(parentShell, dialogType);
    }
    
    public AutofillSignInDialog(Shell parentShell, int dialogType, boolean isFallbackDialog)
    {
        super(parentShell, dialogType);
        // This is assigned only after the superclass constructor returns, so anything that
        // constructor runs still sees the field's earlier value.
        this.isFallbackDialog = isFallbackDialog;
    }

    @Override
    protected void attachHelperData()
    {
        // Get source
        contextContainer = getProfilesContainer();
        
        // Create tooltip wrapper & attach
        TextTooltipWrapper textTooltipWrapper = new TextTooltipWrapper(getUserText(), new AgentIdContextSource(contextContainer));
        addControlListener(textTooltipWrapper);
        
        // Create autofill for user text
        AutofillText<ProfileContext> userAutofill = new AutofillText<>(getUserText(), new ProfileToStringTranslator(c -> c.getAgentId()));
        contextContainer.addObserver(userAutofill);
        
        // Focus to password after entering username
        Observer passwordFocus = (o, arg) -> getPasswordText().setFocus();
        contextContainer.addObserver(passwordFocus);
        
        // Create autofill for pcc text
        AutofillText<ProfileContext> pccAutofill = new AutofillText<>(getPccText(), new ProfileToStringTranslator(c -> c.getPcc()));
        contextContainer.addObserver(pccAutofill);

        // The container outlives this dialog, so its observers are removed with the dialog's fields.
        getUserText().addDisposeListener(e -> {
            contextContainer.deleteObserver(userAutofill);
            contextContainer.deleteObserver(passwordFocus);
            contextContainer.deleteObserver(pccAutofill);
        });
        
        logger.info("Helper data attached to Sign In dialog");
    }
    
    /**
     * Supplies the shared profile container and can be overridden; attachHelperData calls it once
     * per attach.
     */
    protected ISelectableContainer<ProfileContext> getProfilesContainer()
    {
        return Activator.getDefault().getProfileContextContainer();
    }
}
