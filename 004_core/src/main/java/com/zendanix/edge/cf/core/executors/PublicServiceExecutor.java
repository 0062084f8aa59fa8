package com.zendanix.edge.cf.core.executors;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.SRWRuntime;
import com.zendanix.edge.cf.core.masking.IContextMaskingService;
import com.zendanix.edge.cf.core.registry.IRegisteringService;
import com.zendanix.edge.cf.core.registry.RegistryElement;
import com.zendanix.edge.cf.core.registry.ServiceHolder;
import com.zendanix.edge.cf.core.registry.ServiceRegistry;
import com.zendanix.edge.cf.core.registry.data.CFBundle;
import com.zendanix.edge.cf.model.FlowTracedResponse;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.error.Error;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Objects;

/**
 * The PublicServiceExecutor class is responsible for executing Public Services.
 * <p>
 * The preprocessing, main processing and postprocessing methods for executing 
 * Public Services are defined in this class.
 *
 */
public class PublicServiceExecutor {
	// Constants
	private static final String PROCESSING_INFO_PATTERN = "Red App <%s> is processing service context for service name <%s> and action code <%s>.";

	/**
	 * Shown in the "service executed" log when the context has no requestor id.
	 */
	private static final String NOT_SET_LABEL = "not set";

	// Variables
	private ServiceRegistry serviceRegistry = null;
    private IRegisteringService registeringService = null;
	private ILoggerService logger = null;
    private IContextMaskingService maskingService = null;

	// Class fields
	private String serviceName;

	private String version;

	private String actionCode;
	
	/**
	 * Masking receives false only for this action code and true for every other code, including
	 * null.
	 */
	private static final String AG_ACTION_CODE = "AG";
	private static final String COMMAND_CTX_NAME = "EMU_COMMAND";
	private static final String RESPONSE_CTX_NAME = "EMU_RESPONSE";
	private static final String FLOW_TRACE_STEP_SUFFIX = ":process";

	protected String getServiceName() {
		return serviceName;
	}

	/**
	 * No value is assigned to version in this class. When it is null, decide logs the context's
	 * version instead.
	 */
	protected String getVersion() {
		return version;
	}

	protected String getActionCode() {
		return actionCode;
	}

	/**
	 * Sets {@link PublicServiceExecutor#actionCode} a value.
	 *
	 * @param actionCode to set
	 */
	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * Sets {@link PublicServiceExecutor#serviceName} a value.
	 *
	 * @param serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * The method retrieves the {@link IService} corresponding to the given
	 * {@link IServiceContext}. It creates a logging entry and invoke the
	 * processing of that given {@link IServiceContext}.
	 *
	 * @param context a context must not be null
	 * @return a {@link ServiceStatus}
	 * @throws Exception if an error occur during executing
	 * @see IServiceContext
	 * @see ServiceStatus
	 * @see IService
	 * @see RegistryElement
	 */
	public ServiceStatus decide(IServiceContext context) throws Exception {
		// This initial value is always overwritten below. The returned status is derived from the
		// context.
		ServiceStatus result = ServiceStatus.ERROR;

		// A missing registry element, holder or service all lead to the not-found branch.
		RegistryElement<ServiceHolder> regElement = getRegisteredService(context);
		ServiceHolder holder = regElement != null ? regElement.getElement() : null;
		IService service = holder != null ? holder.getService() : null;

		// These values are used only in the not-found log message.
		String actualName = getServiceName() != null ? getServiceName() : context.getContextName();
		String actualVersion = getVersion() != null ? getVersion() : context.getVersion();

		if (service != null) {
			// An origin on the holder's ignore list skips every processing step. The status then
			// comes from the untouched context, which yields SUCCESS if the status is null or
			// CREATED.
			if (!holder.getIgnoreList().contains(context.getOrigin())) {
				context = preProcessing(context);

				// The main-service hooks (masking, transaction timing, Red App log) run only when
				// this executor has no fixed service name, that is, when the service was found by
				// the context's own name and action code.
				if (getServiceName() == null) {
                    preProcessingMainService(context, holder, regElement);
				}

				processingMainService(context, service);

				if (getServiceName() == null) {
                    postProcessingMainService(context, holder, regElement);
				}

				context = postProcessing(context);
			}
		} else {
			String message = Messages.service_not_found;
			getLogger().fine(Messages.bind(message, new Object[]{actualName, actualVersion}));
		}

		// A null or CREATED status becomes SUCCESS. Any other status is returned as is, including
		// the ERROR set when a required service is missing. An unregistered service that is not
		// required therefore yields SUCCESS.
		if (context.getStatus() != null && !(context.getStatus() == ServiceStatus.CREATED)) {
			result = context.getStatus();
		} else {
			result = ServiceStatus.SUCCESS;
		}

		return result;
	}

    /**
     * Invoke the processing of given {@link IServiceContext} on the specified
     * {@link IService}
     *
     * @param context a context must not be null
     * @param service a service must not be null
     * @see IServiceContext
     * @see IService
     */
    private void processingMainService(IServiceContext context,
            IService service) {
        // If process throws, no trace step is added, the post-processing steps do not run, and the
        // exception leaves decide.
        long start = System.currentTimeMillis();
        service.process(context);
        long end = System.currentTimeMillis();

        // The step id is the service class name plus ":process". For example, a service of class
        // a.b.Svc gives "a.b.Svc:process".
        context.getFlowTraceSteps().
                add(new FlowTracedResponse.FlowTraceStep()
                        .withId(service.getClass().getName() + FLOW_TRACE_STEP_SUFFIX)
                        .withStart(start)
                        .withEnd(end)
                        .withTime());
    }

    /**
     * The method is intended for implementing {@link PublicServiceExecutor}
     * specific postprocessing.
     *
     * @param context a context must not be null
     * @return {@link IServiceContext}
     */
    protected IServiceContext postProcessing(IServiceContext context) {
        return context;
    }

	/**
	 * This is a postprocessing of the main processing. It contains all public
	 * service execution specific data manipulations.
	 *
	 * @param context a context must not be null
	 * @param holder  a holder must not be null
	 * @return {@link IServiceContext}
	 * @see IServiceContext
	 * @see ServiceHolder
	 */
	protected IServiceContext postProcessingMainService(IServiceContext context, ServiceHolder holder,
														RegistryElement<ServiceHolder> regElement) {
		// Pairs with the start time set in preProcessingMainService. Both values come from
		// System.nanoTime, so only their difference is meaningful.
		context.getTxnInfo().setEndTime(System.nanoTime());

		//Log Red App ID here
		String serviceName = context.getContextName();
		String actionCode = holder.getActionCode();

		// The Red App id is logged only when the element has a context and the registering service
		// returns a bundle for its plugin id. Otherwise nothing is logged.
		if (regElement.getContext() != null) {
            CFBundle cfBundle = getRegisteringService().getCFBundle(regElement.getContext().getPluginId());
			if (cfBundle != null) {
				String redAppID = cfBundle.getRedApp().getId();
				String message = String.format(PROCESSING_INFO_PATTERN, redAppID, serviceName, actionCode);
				getLogger().fine(message);
			}
		}

		return context;
	}

	/**
	 * The method is intended for implementing Public Service
	 * specific preprocessing. Returns {@link IServiceContext} unchanged.
	 *
	 * @param context a context must not be null
	 * @return unchanged {@link IServiceContext}
	 */
	protected IServiceContext preProcessing(IServiceContext context) {
		return context;
	}

	/**
	 * This is a preprocessing of the main processing. It contains all public
	 * service execution specific data manipulations.
	 *
	 * @param context a context must not be null
	 * @param holder  a holder must not be null
	 * @return {@link IServiceContext}
	 * @see IServiceContext
	 * @see ServiceHolder
	 */
	protected IServiceContext preProcessingMainService(IServiceContext context, ServiceHolder holder,
			RegistryElement<ServiceHolder> regElement) {

		String serviceName = context.getContextName();
		String actionCode = holder.getActionCode();

		// The context name must not be null here. Masking applies only to EMU_COMMAND and
		// EMU_RESPONSE contexts and is skipped when no masking service is available.
		if (serviceName.equals(COMMAND_CTX_NAME)
				|| serviceName.equals(RESPONSE_CTX_NAME)) {

			IContextMaskingService contextMaskingService = getContextMaskingService();
			if (contextMaskingService != null) {
				contextMaskingService.performContextCommandMasking(context, !(AG_ACTION_CODE.equals(actionCode)));
			}
		}

		// The start time is taken after masking, so masking is excluded from the measured
		// transaction time.
		context.getTxnInfo().setStartTime(System.nanoTime());

		return context;
	}

	/**
	 * The method retrieves a registered Public {@link IService} from {@link ServiceRegistry}
	 * for given service name and action code from {@link IServiceContext}.
	 *
	 * @param context a service context must not be null. A context
	 *                must contain a name of service and an action code.
	 * @return a {@link RegistryElement} that contains a holder with a requested Public {@link IService}
	 * or <code>null</code> if registry has no element
	 * @see IServiceContext
	 * @see RegistryElement
	 * @see ServiceHolder
	 * @see ServiceRegistry
	 */
	protected RegistryElement<ServiceHolder> getRegisteredService(IServiceContext context) {
		String requestor = context.getRequestorId() != null ? context.getRequestorId() : NOT_SET_LABEL;
		RegistryElement<ServiceHolder> result = null;
		// Without a fixed name, the lookup uses the context's name and action code. A required
		// service that is missing sets ERROR and adds BUS012. With a fixed name, the lookup uses
		// this executor's action code, and a miss records no error.
		if (serviceName == null) {
			getLogger().fine(
					Messages.bind(Messages.service_executed, new Object[]{context.getContextName(), requestor}));
			result = getServiceRegistry().getRegistryElement(context.getContextName(), context.getActionCode());
			if (context.isServiceRequired() && result == null) {

				String[] params = new String[]{context.getContextName()};
				Error error = new Error("BUS012", params, SRWRuntime.class);

				context.setStatus(ServiceStatus.ERROR);
				context.addError(error);
			}
		} else {
			getLogger().fine(Messages.bind(Messages.service_executed, new Object[]{serviceName, requestor}));
			result = getServiceRegistry().getRegistryElement(serviceName, actionCode);
		}
		return result;
	}

	/**Returns a reference to the {@link IContextMaskingService}.
	 *
	 * @return {@link IContextMaskingService} reference or <code>null</code> if service
	 * instance could not be found
	 * @see IContextMaskingService
	 */
    protected IContextMaskingService getContextMaskingService() {
        // Lookups here and in the getters below cache the first non-null result. A null result is
        // looked up again on the next call.
        if (Objects.isNull(maskingService)) {
            maskingService = (IContextMaskingService) Activator.getDefault().
                    getServiceReference(IContextMaskingService.class);
        }
        return maskingService;
    }

	/**Returns a reference to the {@link ServiceRegistry}.
	 *
	 * @return {@link ServiceRegistry} reference or <code>null</code> if service
	 * instance could not be found
	 * @see ServiceRegistry
	 */
	protected ServiceRegistry getServiceRegistry() {
		if (Objects.isNull(serviceRegistry)) {
			serviceRegistry = Activator.getDefault().getServiceRegistry();
		}
		return serviceRegistry;
	}

	/**
	 * Returns a reference to the {@link ILoggerService}.
	 *
	 * @return {@link ILoggerService} reference or <code>null</code> if
	 *         service instance could not be found
	 * @see ILoggerService
	 */
	protected ILoggerService getLogger() {
		if (Objects.isNull(logger)) {
			logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
		}
		return logger;
	}

	/**
	 * Returns a reference to the {@link IRegisteringService}.
	 *
	 * @return {@link IRegisteringService} instance or <code>null</code> if
	 *         service instance could not be found
	 * @see IRegisteringService
	 */
	protected IRegisteringService getRegisteringService() {
		if (Objects.isNull(registeringService)) {
			registeringService = (IRegisteringService) Activator.getDefault()
			        .getServiceReference(IRegisteringService.class);
		}
		return registeringService;
	}
}
