package com.zendanix.edge.cf.core.shutdown.services;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;

/**
 * This service checks whether the requesting red APP is blocked by the shutdown
 * capability. Requests of a blocked red APP are answered with an error, all
 * other requests are marked as successful.
 *
 */
public class ShutdownControlService implements IService {

	/**
	 * Error number passed to the shutdown error formatter for a blocked red app.
	 */
	private static final int REDAPP_BLOCKED_ERROR = 1;
	private ShutdownService shutdownService;

	@Override
	public void process(IServiceContext context) {
		// The requestor id is compared directly with the blocked red app ids.
		String redAppID = context.getRequestorId();
		ContextStatusAdvisor advisor = new ContextStatusAdvisor(context, this.getClass());

		// Every request is marked on the context, either as an error naming the red app or as a
		// success.
		if (getShutdownService().isRedAppBlocked(redAppID)) {
			ErrorCodeFormatter formatter = ErrorCodeFormatterFactory.getShutdownInstance();
			advisor.error(formatter.format(REDAPP_BLOCKED_ERROR), new String[] { redAppID });
		}

		else {
			advisor.success();
		}
	}

	/**
	 *
	 * @return Shutdown service
	 */
	protected ShutdownService getShutdownService() {
		// Fetched from the Activator on first use and then cached. Being protected, subclasses can
		// supply another instance.
		if (shutdownService == null) {
			shutdownService = Activator.getDefault().getShutdownService();
		}
		return shutdownService;
	}
}
