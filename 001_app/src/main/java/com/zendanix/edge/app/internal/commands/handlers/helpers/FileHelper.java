package com.zendanix.edge.app.internal.commands.handlers.helpers;

import com.zendanix.edge.platform.core.common.helpers.AbstractMenuHelper;

import org.eclipse.jface.action.IContributionItem;

/**
 * A menu helper for dynamically populating the File menu
 *
 */
public class FileHelper extends AbstractMenuHelper {

    /**
     * {@inheritDoc}
     */
    @Override
    protected IContributionItem[] getContributionItems() {

        // Always empty: the menu is built only to trigger re-evaluation of each editor's
        // initialized expression.
        IContributionItem[] contributionItems = new IContributionItem[0];
        // Must run before evalService is used below.
        initializeEvaluationServices();

        // list of editors with expressions that may need re-evaluation
        for (String editor : getEditors()) {

            String expressionName = editor + ".isInitialized"; //$NON-NLS-1$
            evalService.requestEvaluation(expressionName);
        }

        return contributionItems;
    }
}
