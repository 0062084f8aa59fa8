package com.zendanix.edge.cf.core;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.event.EventRequest;
import com.zendanix.edge.cf.core.flow.ICfFlowExecutable;
import com.zendanix.edge.cf.core.registry.ICfFlowRegistry;
import com.zendanix.edge.cf.core.registry.error.BusErrorReporter;
import com.zendanix.edge.cf.core.registry.error.IS02ErrorStateService;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.SRWRuntimeException;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;


import java.util.Optional;

/**
 * The SRW Runtime.
 */
public class SRWRuntime implements ISRWRuntime {

	/** The Constant S02_ERROR. */
	private static final String S02_ERROR = "S02 - UNABLE TO ACCESS HOST SESSION";
	
	/** The Constant EVENT_POSTING. */
	private static final String EVENT_POSTING = "event_posting";
	
	/** The Constant PRE_TXN_FLOW. */
	private static final String PRE_TXN_FLOW = "pre_flow";
	
	/** The Constant POST_TXN_FLOW. */
	private static final String POST_TXN_FLOW = "post_flow";
	
	/** The Constant DEFAULT_TXN_FLOW. */
	private static final String DEFAULT_TXN_FLOW = "default_flow";
	
	/** The Constant EVENT_CLASS_ALIAS. */
	private static final String EVENT_CLASS_ALIAS = "Event";

    /** The Constant SERVICE_CTX_CLASS_ALIAS. */
    private static final String SERVICE_CTX_CLASS_ALIAS = "ServiceContext";

	/** The Constant INVALID_SERVICE_CONTEXT_REQUEST_ERROR. */
	private static final Integer INVALID_SERVICE_CONTEXT_REQUEST_ERROR = 9;
	
	/** The Constant INVALID_POST_REQUEST_ERROR. */
	private static final Integer INVALID_POST_REQUEST_ERROR = 10;
	
	/** The Constant NULL_EVENT_ERROR. */
	private static final Integer NULL_EVENT_ERROR = 14;
	
	/** The Constant JSON_PARSING_ERROR. */
	private static final Integer JSON_PARSING_ERROR = 15;
	
	/** The logger. */
	private ILoggerService logger;
	
	/** The cf flow registry. */
	private ICfFlowRegistry cfFlowRegistry;

	/** The xstream. */
	private XStream xstream;
	
	/** The wait for framework init. */
	private Runnable waitForFrameworkInit;

	/** The workflow service error reporter registry. */
	private IWorkflowServiceErrorReporterRegistry workflowServiceErrorReporterRegistry;
	
	/** The bus error reporter. */
	private BusErrorReporter busErrorReporter;

	/** The s 02 error state service. */
	private IS02ErrorStateService s02ErrorStateService;
	
	/**
	 * Instantiates a new SRW runtime.
	 *
	 * @param waitForFrameworkInit                the wait for framework init
	 * @param cfFlowRegistry                      the cf flow registry
	 * @param logger                              the logger
	 * @param workflowServiceErrorReporterRegistry the workflow service error reporter registry
	 * @param s02ErrorStateService                the s02 error state service
	 */
	public SRWRuntime(Runnable waitForFrameworkInit, ICfFlowRegistry cfFlowRegistry, ILoggerService logger,
			IWorkflowServiceErrorReporterRegistry workflowServiceErrorReporterRegistry,
			IS02ErrorStateService s02ErrorStateService) {

		this.waitForFrameworkInit = waitForFrameworkInit;
		this.cfFlowRegistry = cfFlowRegistry;
		this.logger = logger;
		this.workflowServiceErrorReporterRegistry = workflowServiceErrorReporterRegistry;
		this.s02ErrorStateService = s02ErrorStateService;
		this.busErrorReporter = new BusErrorReporter();

		// The Jettison driver makes XStream read and write JSON instead of XML.
		xstream = new XStream(new JettisonMappedXmlDriver());
		XStream.setupDefaultSecurity(xstream);
		// After the default security setup, only types under com.zendanix packages may be
		// deserialized.
		xstream.allowTypesByWildcard(new String[] { "com.zendanix.**" });
		// Classes are resolved through this class's loader rather than the caller's.
		xstream.setClassLoader(SRWRuntime.class.getClassLoader());
		xstream.processAnnotations(ServiceContext.class);
		// These aliases map the JSON root names "Event" and "ServiceContext" to their classes.
		xstream.alias(EVENT_CLASS_ALIAS, Event.class);
		xstream.alias(SERVICE_CTX_CLASS_ALIAS, ServiceContext.class);
	}

	/**
	 * Post event.
	 *
	 * @param event the event
	 * @see com.zendanix.edge.cf.core.registry.service.ISRWRuntime#postEvent(com.zendanix.edge.cf.model.IEvent)
	 */
	@Override
	public void postEvent(IEvent event) {
		// Every public entry point runs the init wait first, before touching the flow registry.
		waitForFrameworkInit.run();

		if (event == null) {
			String[] params = { Event.class.getSimpleName(), "Name", "Plug-in id" };
			ErrorCodeFormatter formatter = ErrorCodeFormatterFactory.getBusInstance();
			String errorCode = formatter.format(NULL_EVENT_ERROR);
			com.zendanix.edge.cf.model.element.error.Error error = new com.zendanix.edge.cf.model.element.error.Error(errorCode, params, SRWRuntime.class);
			throw new SRWRuntimeException(error);
		}

		String id = event.getId();
		String auth = event.getAuthKey();
		String poster = event.getSource();
		// An empty id is rejected the same as a null one. Auth key and source may be null.
		if (id == null || id.isEmpty()) {
			String[] params = { "Id" };
			ErrorCodeFormatter formatter = ErrorCodeFormatterFactory.getBusInstance();
			String errorCode = formatter.format(INVALID_POST_REQUEST_ERROR);
			com.zendanix.edge.cf.model.element.error.Error error = new com.zendanix.edge.cf.model.element.error.Error(errorCode, params, SRWRuntime.class);
			throw new SRWRuntimeException(error);
		}
		// A fresh context is built for the event. The flow is chosen by EVENT_POSTING, not by the
		// event id; the id only becomes the context name.
		ServiceContext context = new ServiceContext();
		context.setContextName(id);
		context.setRequestorId(poster);
		context.setToken(auth);
		IServiceContext serviceContext = event.getContext();
		// Origin comes from the event's own context when present, otherwise it stays null.
		if (serviceContext != null) {
			context.setOrigin(serviceContext.getOrigin());
		} else {
			context.setOrigin(null);
		}
        EventRequest request = new EventRequest();
        request.setEvent(event);
        context.setRequest(request);
		executeWorkflow(EVENT_POSTING, context, null, false);
		// Only the first error is rethrown; any further errors are dropped.
		if (context.getErrors() != null && context.getErrors().size() > 0) {
			throw new SRWRuntimeException((IError) context.getErrors().get(0));
		}
	}

    /**
     * Post JSON event.
     *
     * 'postJSONEvent' gets event passed as JSON string parameter and converts it to an Event java object and posts it.
     *
     * @param json the json request
     * @see com.zendanix.edge.cf.core.registry.service.ISRWRuntime#postJSONEvent(java.lang.String)
     */
    @Override
    public void postJSONEvent(String json) {
        waitForFrameworkInit.run();
        // Parse failures propagate to the caller here, unlike processJSON. A root that maps to a
        // type other than Event fails the cast.
        Event event = (Event) xstream.fromXML(json);
        postEvent(event);
    }

	/**
	 * 'process' gets the IServiceContext from the argument and executes it.
	 * 
	 * @param context the context
	 * @see com.zendanix.edge.cf.core.registry.service.ISRWRuntime#process(com.zendanix.edge.cf.model.IServiceContext)
	 */
	@Override
	public void process(IServiceContext context) {
		waitForFrameworkInit.run();
		if (isValidServiceContext(context)) {

			// In the S02 state no flow runs, not even pre or post. The error goes to the reporter
			// registered for this context name, or to the bus reporter if none is registered.
			if (s02ErrorStateService.isS02Error()) {
				logger.warning(S02_ERROR + " " + context.getContextName());
				Optional<IWorkflowServiceErrorReporter> erorrReporter = workflowServiceErrorReporterRegistry
						.get(context.getContextName());

				erorrReporter.orElse(busErrorReporter).addGeneralError(context, S02_ERROR);

				return;
			}

			// execute pre-transaction/flow 
			executeWorkflow(PRE_TXN_FLOW, context, null, true);

			// execute service request flow if present, otherwise the default flow
			try {
				// Pre and post flows pass proceedIfError=true, so they run even on an ERROR
				// context. The service flow is skipped if pre left ERROR, and falls back to
				// default_flow when no flow is registered under the name. Any Throwable from it is
				// logged and added to the context as a general error, so the post flow still runs.
				executeWorkflow(context.getContextName(), context, DEFAULT_TXN_FLOW, false);
			}catch (Throwable t){
				logger.warning("Failed to execute service: "+context.getContextName(), t);
				workflowServiceErrorReporterRegistry.get(context.getContextName()).orElse(busErrorReporter)
						.addGeneralError(context, "Failed to execute service: " + context.getContextName());
			}
			// execute post-transaction/flow 
			executeWorkflow(POST_TXN_FLOW, context, null, true);
		} else {
			// Invalid request, context or context name missing
			String[] params = { "Context Name", "Request Version" };
			// Error 9 is raised for a null context or a null context name.
			ErrorCodeFormatter formatter = ErrorCodeFormatterFactory.getBusInstance();
			String errorCode = formatter.format(INVALID_SERVICE_CONTEXT_REQUEST_ERROR);
			com.zendanix.edge.cf.model.element.error.Error error = new com.zendanix.edge.cf.model.element.error.Error(errorCode, params, SRWRuntime.class);
			throw new SRWRuntimeException(error);
		}
	}

	/**
	 * Process json.
	 *
	 * @param json the json
	 * @see com.zendanix.edge.cf.core.registry.service.ISRWRuntime#processJSON(java.lang.String)
	 */
	@Override
	public String processJSON(String json) {
		waitForFrameworkInit.run();
		ServiceContext context = null;
		try {
			// A deserialization failure yields an empty context carrying error 15, with the raw
			// JSON as its parameter. Processing is then skipped if the status is ERROR.
			context = new ServiceContext((ServiceContext) xstream.fromXML(json));
		} catch (Exception exc) {
			logger.warning("Exception while deserialization JSON to ServiceContext object", exc);
			context = new ServiceContext();
			ContextStatusAdvisor advisor = new ContextStatusAdvisor(context, this.getClass());

			ErrorCodeFormatter codeFormatter = ErrorCodeFormatterFactory.getBusInstance();
			advisor.error(codeFormatter.format(JSON_PARSING_ERROR), new String[] { json });
		}
		if (context.getStatus() != ServiceStatus.ERROR) {
			process(context);
		}
		// The request is cleared so the returned JSON carries only the context state and any
		// errors, not the request.
		context.setRequest(null);

		return xstream.toXML(context);
	}

	/**
	 * Follow the CF transition logic. NOTE: If the context has an error and @proceedIfError is false, transitions will
	 * not be followed.
	 *
	 * @param flowName the flow name
	 * @param proceedIfError the proceed if error
	 * @param context the context
	 * @param alternateFlow the flow executed if no flow is registered under flowName
	 */
	private void executeWorkflow(String flowName, IServiceContext context, String alternateFlow, Boolean proceedIfError) {
		// proceedIfError bypasses the ERROR check. If neither flowName nor alternateFlow is
		// registered, nothing runs and no error is added.
		if (proceedIfError || context.getStatus() != ServiceStatus.ERROR) {
			ICfFlowExecutable cfFlow = cfFlowRegistry.get(flowName);
			if (cfFlow == null) {
				cfFlow = cfFlowRegistry.get(alternateFlow);
			}
			if (cfFlow != null) {
				cfFlow.execute(context);
			}
		}
	}

	/**
	 * Validates that the context is present and has a context name.
	 *
	 * @param context the context
	 * @return true, if is valid service context
	 */
	private boolean isValidServiceContext(IServiceContext context) {
		boolean result = false;
		// An empty context name still counts as valid; only null is rejected.
		if (context != null && context.getContextName() != null) {
			result = true;
		}
		return result;
	}
}
