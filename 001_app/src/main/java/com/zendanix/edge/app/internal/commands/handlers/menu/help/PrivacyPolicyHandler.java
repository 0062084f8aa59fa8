/*
 * Command handler that opens the privacy policy link in the external browser through the
 * IDynamoUiService. The service comes from the setter or is looked up on first use. Any failure is
 * logged and does not reach the command framework.
 */
package com.zendanix.edge.app.internal.commands.handlers.menu.help;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * A handler for opening the privacy policy in the external browser
 *
 */
public class PrivacyPolicyHandler extends AbstractHandler {

    /** The service used to open the privacy policy link. */
    IDynamoUiService dynamoUiService = null;

    /**
     * Wraps the status from displayPrivacyPolicyDialog in an Integer as the command result.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        int returnCode = 0;

        returnCode = displayPrivacyPolicyDialog();

        return Integer.valueOf(returnCode);
    }

    /**
     * A caller can supply the service before execute runs, and then no lookup through the
     * activator takes place.
     */
    public void setDynamoUiService(IDynamoUiService dynamoService) {
        this.dynamoUiService = dynamoService;
    }

    /**
     * Looks up the service only while the field is still null. If the lookup returns null or
     * opening the browser throws, the exception is logged as severe and swallowed. The method
     * returns 1 in every case.
     */
    private int displayPrivacyPolicyDialog() {
        try {
            if (null == dynamoUiService) {
                setDynamoUiService((IDynamoUiService) Activator.getDefault()
                        .getServiceReference(IDynamoUiService.class));
            }
            this.dynamoUiService.openInExternalBrowser(Messages.privacy_policy_link);
        } catch (Exception e) {
            Activator.getDefault().getLoggerService().severe(e.getMessage(), e);
        }

        return 1;
    }

}
