/*
 * Routes emulator traffic through the service runtime. Typed commands become command-request
 * contexts that may be rewritten or blocked. Host responses become markup-request contexts that
 * yield a map of markup instructions. Response events carry a masked command and the raw response.
 * Each path checks SensitiveDataFilter.shouldCommandBePropagated, builds a context with the
 * Activator's token, hands it to ISRWRuntime, and logs context errors as warnings. A static
 * ignoreCommand flag, shared by all instances, skips one command update and then clears itself.
 */
package com.zendanix.edge.cf.emu.bridge;

import com.zendanix.edge.cf.common.service.ServiceContextBuilder;
import com.zendanix.edge.cf.core.event.ParametrizedEvent;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.emu.CommandsRegistry;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.EmulatorResponse;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.requests.EmulatorMarkupRequest;
import com.zendanix.edge.cf.emu.data.responses.EmulatorCommandResponse;
import com.zendanix.edge.cf.emu.data.responses.EmulatorMarkupResponse;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.FlowTracedResponse;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.platform.core.common.security.SensitiveDataFilter;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmulatorBridge implements IEmulatorBridge {

	private static final String REQUESTOR_ID = "com.zendanix.edge.cf.emu";
	/**
	 * Context names separate command processing from response markup processing; EMU_RESPONSE is
	 * also used literally as the id of response events.
	 */
	private static final String COMMAND_CONTEXT_NAME = "EMU_COMMAND";
	private static final String RESPONSE_CONTEXT_NAME = "EMU_RESPONSE";
	private static final String SERVICE_VERSION = "1.0";
	
	private static final ILoggerService logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);

	/**
	 * Static, so a single setIgnoreCommand(true) suppresses the next updateTracableCommand call on
	 * any instance, after which it resets to false.
	 */
	private static boolean ignoreCommand = false;

	private CommandsRegistry commandsRegistry = Activator.getDefault().getCommandsRegistry();
	
	@Override
	public String updateCommand(String command) {
		// Untraced and without origin; yields the possibly rewritten command, the original on
		// error, or null when blocked.
		return updateTracableCommand(command, false).getResponse();
	}

	@Override
	public FlowTracedResponse<String> updateTracableCommand(String command, boolean isTracable) {
		return updateTracableCommand(command, isTracable, null);
	}

	@Override
	public FlowTracedResponse<String> updateTracableCommand(String command, boolean isTracable, String origin) {
		return updateTracableCommand(new EmulatorCommand(command), isTracable, origin);
	}

	@Override
	public FlowTracedResponse<String> updateTracableCommand(EmulatorCommand emuCommand, boolean isTracable, String origin) {
		// Seeded with the original text so the ignored, filtered, error and non-command-response
		// paths all hand back the command unchanged.
		FlowTracedResponse<String> result = new FlowTracedResponse<String>().withResponse(emuCommand.getCommand());
		String token = Activator.getDefault().getToken();
		// One-shot skip: the flag is consumed here and nothing is sent to the runtime.
		if (ignoreCommand){
			ignoreCommand = false;
		} else if (SensitiveDataFilter.shouldCommandBePropagated(emuCommand.getCommand())) {

			EmulatorCommandRequest emulatorCommandRequest = new EmulatorCommandRequest(emuCommand);
			IServiceContext context = buildServiceContext(COMMAND_CONTEXT_NAME,
					emuCommand.getCommand(), SERVICE_VERSION, REQUESTOR_ID, ServiceStatus.CREATED, token, emulatorCommandRequest, origin);
			// The context is registered under the command text before processing, so it is in the
			// registry while the runtime handles it.
			commandsRegistry.set(context, emuCommand.getCommand());

			// The runtime works on the context in place; status, errors, trace steps and response
			// are read from it afterwards.
			context = processServiceContext(context);

			if (isTracable) {
				// Trace steps are copied before the error check, so a traced caller still sees the
				// flow that led to an error.
				result.getFlowTraceSteps().addAll(context.getFlowTraceSteps());
			}
			if (context.getStatus().equals(ServiceStatus.ERROR)) {
				logErrors(context.getErrors());
				return result;
			}

			// A null response or one of another type fails instanceof, leaving the original
			// command as the result.
			if (context.getResponse() instanceof EmulatorCommandResponse) {
				EmulatorCommandResponse ecr = (EmulatorCommandResponse) context.getResponse();

				
				// When sending is allowed, the command from the response replaces the input, so a
				// listener can rewrite it; otherwise a null result tells the caller not to send,
				// and only a checksum-masked form is logged.
				if (ecr.canSendToHost()) {
					result.withResponse(ecr.getEmulatorCommand().getCommand());
				} else {
					String commandToLog = SensitiveDataFilter.filterText(emuCommand.getCommand(), SensitiveDataFilter.CHECKSUM_MODE, true);
					logger.warning("Command: "+commandToLog+" has been blocked by RedApp");
					result.withResponse(null);
				}
			}
		}
		return result;
	}

	@Override
	public void showInEmulator(String msg) {
		String token = Activator.getDefault().getToken();
		EmulatorCommand cmd = new EmulatorCommand(msg);
		EmulatorCommandRequest request = new EmulatorCommandRequest(cmd);
		// Marks the text as a message to display rather than a command.
		cmd.setIsCommand(false);
		IServiceContext context = ServiceContextBuilder.create().withContextName("com.zendanix.edge.cf.emu.ShowInEmulator")
				.withRequestorId("com.zendanix.edge.cf.emu").withStatus(ServiceStatus.CREATED).withToken(token).withRequest(request)
				.withServiceRequired(false).build();

		context = processServiceContext(context);

		// Errors are only logged; the method has no result to report them through.
		if (context.getStatus().equals(ServiceStatus.ERROR)) {
			logErrors(context.getErrors());
			return;
		}
	}

	@Override
	public Map<String, String> updateResponse(String command, String response, Map<String, Object> parameters) {
		Map<String, String> result = new HashMap<String, String>();
		String token = Activator.getDefault().getToken();

		// A null command is still processed, so responses without a known command can be marked
		// up; a non-null command must pass the filter.
		if (command == null || SensitiveDataFilter.shouldCommandBePropagated(command)) {

			EmulatorMarkupRequest emulatorMarkupRequest = new EmulatorMarkupRequest(command, response, parameters);

			IServiceContext context = buildServiceContext(RESPONSE_CONTEXT_NAME,
					command, SERVICE_VERSION, REQUESTOR_ID, ServiceStatus.CREATED, token, emulatorMarkupRequest);

			context = processServiceContext(context);
			if (context.getStatus().equals(ServiceStatus.ERROR)) {
				logErrors(context.getErrors());
				// On error the caller receives the empty map created above.
				return result;
			}

			// Any other response type leaves the empty map, so callers never receive null from
			// this method.
			if (context.getResponse() instanceof EmulatorMarkupResponse) {
				EmulatorMarkupResponse emr = (EmulatorMarkupResponse) context.getResponse();
				result = emr.getMarkupInstructions();
			}

		}
		return result;
	}

	public static void setIgnoreCommand(boolean ignoreCommand){
		EmulatorBridge.ignoreCommand = ignoreCommand;
	}

	/**
	 * Returns the same context it was given, letting callers reassign it in one statement.
	 */
	protected IServiceContext processServiceContext(IServiceContext context) {
		((ISRWRuntime) Activator.getDefault().getServiceReference(ISRWRuntime.class)).process(context);
		return context;
	}

	protected void postEvent(IEvent evt) {
		((ISRWRuntime) Activator.getDefault().getServiceReference(ISRWRuntime.class)).postEvent(evt);
	}

	/**
	 * Same as the overload below but also records the origin; the version argument is not placed
	 * on the context by either.
	 */
	IServiceContext buildServiceContext(String name, String actionCode, String version, String requestorId, ServiceStatus status, String token, IRequest request, String origin) {
		return ServiceContextBuilder.create().withContextName(name).withActionCode(actionCode).withRequestorId(requestorId)
				.withStatus(status).withToken(token).withRequest(request)
				.withServiceRequired(false).withOrigin(origin).build();
	}

	IServiceContext buildServiceContext(String name, String actionCode, String version, String requestorId, ServiceStatus status, String token, IRequest request) {
		return ServiceContextBuilder.create().withContextName(name).withActionCode(actionCode).withRequestorId(requestorId)
				.withStatus(status).withToken(token).withRequest(request)
				.withServiceRequired(false).build();
	}

	private void logErrors(List<IError> errors) {
		// A null error list is tolerated; each error's description becomes one warning.
		if (errors != null) {
			for (IError err : errors) {
				logger.warning(err.getDescription());
			}
		}
	}
	
	@Override
	public String getMarkupCommands() {
		try {
			// A missing key yields an empty string instead of an exception.
			return ((IConfigService) Activator.getDefault().getServiceReference(IConfigService.class)).getLocalProperty("markupCommands", "dynamic");
		} catch (ConfigKeyNotFoundException e) {
			return "";
		}
	}
	
	@Override
	public String getEmuCommands() {
		try {
			// Same lookup pattern as getMarkupCommands, under the emuCommands key.
			return ((IConfigService) Activator.getDefault().getServiceReference(IConfigService.class)).getLocalProperty("emuCommands", "dynamic");
		} catch (ConfigKeyNotFoundException e) {
			return "";
		}
	}

	@Override
	public void sendEmuResponseEvent(String command, String response, String stateValue) {
		// Delegates with a null origin.
		sendEmuResponseEvent(command, response, stateValue, null);
	}

	@Override
	public void sendEmuResponseEvent(String command, String response, String stateValue, String origin) {
		sendEmuResponseEvent(new EmulatorCommand(command), response, stateValue, origin);
	}

	@Override
	public void sendEmuResponseEvent(EmulatorCommand command, String response, String stateValue, String origin) {

		// Commands rejected by the filter produce no event at all.
		if (SensitiveDataFilter.shouldCommandBePropagated(command.getCommand())) {
			String masked = SensitiveDataFilter.filterText(command.getCommand(), SensitiveDataFilter.CHECKSUM_MODE, true);
			// Masks the caller's EmulatorCommand in place, so the caller sees the masked text
			// afterwards and the unmasked text never reaches the context or event.
			command.setCommand(masked);

			String token = Activator.getDefault().getToken();
			
			// Unlike the processed paths, the response is attached up front with the raw host
			// text, and no status is set.
			IServiceContext context = ServiceContextBuilder.create()
					.withContextName("EMU_RESPONSE")
					.withRequestorVersion("1.0")
					.withToken(token)
					.withRequest(new EmulatorCommandRequest(command))
					.withResponse(new EmulatorCommandResponse(new EmulatorResponse(response)))
					.withOrigin(origin)
					.build();
			
			// valueOf needs the exact constant name, e.g. "PRE"; any other string throws
			// IllegalArgumentException and null throws NullPointerException, before anything is
			// posted.
			EventState state = EventState.valueOf(stateValue);
			
			Event evt = prepareEmuResponseEvent(context, state, masked);
				
			postEvent(evt);
		}
	}

	/**
	 * @deprecated please use generic <code>sendEmuResponseEvent</code>
	 */
	@Override
	@Deprecated
	public void sendEmuResponseEvent(String command, String response) {
		// Defaults the event state to PRE.
		sendEmuResponseEvent(command, response, "PRE");
	}

	private Event prepareEmuResponseEvent(IServiceContext context, EventState state, String command) {
		String token = Activator.getDefault().getToken();
		ParametrizedEvent evt = new ParametrizedEvent();
		evt.setSource("com.zendanix.edge.cf.emu");
		evt.setId("EMU_RESPONSE");
		evt.setState(state);
		// The action code is the masked command passed in, matching the text stored in the
		// request.
		evt.setActionCode(command);
		evt.setAuthKey(token);
		// Timestamped at creation, just before posting.
		evt.setTime(new Date());
		evt.setContext(context);
		return evt;
	}

}
