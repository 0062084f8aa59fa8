/*
 * Collects actions to run before disposal and runs them in registration order, logging each
 * result.
 */
package com.zendanix.edge.app.internal.services;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.common.predispose.IPreDisposeAction;
import com.zendanix.edge.platform.core.common.predispose.IPreDisposeActionService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.LinkedList;
import java.util.List;

public class PreDisposeActionService implements IPreDisposeActionService {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private List<IPreDisposeAction> actions = new LinkedList<IPreDisposeAction>();

	@Override
	public void registerPreDisposeAction(IPreDisposeAction action) {
		// Duplicates are kept, so an action registered twice runs twice; the list is never
		// cleared.
		actions.add(action);
	}

	@Override
	public void executePreDisposeActions() {
		logger.info("executePreDisposeActions");
		for (IPreDisposeAction action : actions) {
			try {
				logger.info("executing action: " + action);
				// The result is only logged; false does not stop the remaining actions.
				boolean result = action.execute();
				logger.info("IPreDisposeAction exetution result: " + result);
			} catch (Exception e) {
				// An exception is logged and the loop goes on with the next action.
				logger.severe("Error occurred during IPreDisposeAction execution", e);
			}
		}
	}
}
