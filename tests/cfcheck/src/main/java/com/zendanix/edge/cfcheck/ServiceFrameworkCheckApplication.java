/*
 * The checks run on a separate thread while the application's own thread runs the SWT event loop,
 * because the conflict resolution dialog needs that loop to appear and be answered.
 * answerConflictDialogs polls the display every 100 ms and answers any visible dialog, counting it
 * in dialogs and recording its options in dialogChoices, which the last check reads. The loop runs
 * until the checking thread ends, then disposes the display and returns the failure count from
 * checks.
 */
package com.zendanix.edge.cfcheck;

import com.zendanix.edge.bootcheck.Checks;
import com.zendanix.edge.cf.billing.client.BillingServiceClient;
import com.zendanix.edge.cf.billing.data.BillingRequest;
import com.zendanix.edge.cf.billing.data.BillingResponse;
import com.zendanix.edge.cf.billing.data.BillingTransaction;
import com.zendanix.edge.cf.core.components.ConflictResolutionDialog;
import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.EventBuilder;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.core.token.internal.IExtendedAuthenticationTokenService;
import com.zendanix.edge.cf.model.CommonServiceDescriptor;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.redapp.example.hello.GreetingHandler;
import com.zendanix.redapp.example.hello.GreetingRequest;
import com.zendanix.redapp.example.hello.GreetingResponse;
import com.zendanix.redapp.example.hello.GreetingServiceClient;
import com.zendanix.edge.platform.core.branding.IBrandingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs inside the assembled program: calls the Communication Framework as the example red app and
 * as this bundle's own red app, and checks what comes back. The conflict resolution dialog is
 * answered on the display this application runs, as a user would: choosing the second check
 * bundle's service and asking to remember the choice. Prints one PASS or FAIL line per check and
 * returns the number of failures as the exit code.
 */
public class ServiceFrameworkCheckApplication implements IApplication {

	private static final String EXAMPLE = "com.zendanix.redapp.example.hello";
	private static final String SECOND = "com.zendanix.edge.cfcheck.second";
	private static final String PING = "com.zendanix.edge.cfcheck.Ping";
	private static final String ORIGIN = "cfcheck";
	private static final String EMU_COMMAND = "EMU_COMMAND";
	/**
	 * Upper bound for waiting on event delivery in the listener check.
	 */
	private static final long WAIT_MS = 10000;

	/**
	 * Written on the UI thread and read on the checking thread.
	 */
	private final AtomicInteger dialogs = new AtomicInteger();
	private final List<String> dialogChoices = new ArrayList<>();
	private final Checks checks = new Checks();

	@Override
	public Object start(IApplicationContext context) throws Exception {
		BundleContext own = FrameworkUtil.getBundle(getClass()).getBundleContext();
		// the program's start (the app bundle's Activator) initializes the branding its dialogs use
		own.getService(own.getServiceReference(IBrandingService.class)).initialize();
		Display display = Display.getDefault();
		// The finally wakes the display so a loop sleeping in display.sleep notices that the
		// thread ended, even when runChecks throws.
		Thread checking = new Thread(() -> {
			try {
				runChecks();
			} finally {
				display.wake();
			}
		}, "cfcheck");
		checking.start();
		// Only schedules the first poll; the answers happen inside the loop below.
		answerConflictDialogs(display);
		while (checking.isAlive()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Disposing the display ends the dialog polling, which reschedules itself only while the
		// display lives.
		display.dispose();
		return checks.report();
	}

	private void runChecks() {
		BundleContext own = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ISRWCommunication communication = own.getService(own.getServiceReference(ISRWCommunication.class));
		BundleContext example = Platform.getBundle(EXAMPLE).getBundleContext();
		ISRWCommunication exampleCommunication = example
				.getService(example.getServiceReference(ISRWCommunication.class));

		checks.check("the example's command gets its service's answer",
				() -> GreetingHandler.greet(exampleCommunication, "check")
						.equals("Hello, check! Answered by the example red app for " + EXAMPLE));

		ISRWRuntime runtime = own.getService(own.getServiceReference(ISRWRuntime.class));
		String token = own.getService(own.getServiceReference(IExtendedAuthenticationTokenService.class))
				.getTokenByRedAppId(EXAMPLE);
		// Sends the whole service context as JSON under the example's id and token, with the
		// request's class named under @class.
		String json = runtime.processJSON("{\"ServiceContext\":{\"contextName\":\"" + GreetingServiceClient.GREETING
				+ "\",\"requestorId\":\"" + EXAMPLE + "\",\"token\":\"" + token + "\",\"request\":{\"@class\":\""
				+ GreetingRequest.class.getName() + "\",\"name\":\"json\"}}}");
		System.out.println("processJSON: " + json);
		// Each pre-flow step and the service must appear as name:process in the returned context,
		// besides the greeting text and SUCCESS status.
		checks.check("processJSON runs the pre-flow steps and the service and returns the context",
				() -> json.contains("Hello, json!") && json.contains("\"status\":\"SUCCESS\"")
						&& List.of("AuthenticationService", "ShutdownControlService", "AuthorizationService",
								"FlowControlService", "GreetingService").stream()
								.allMatch(step -> json.contains(step + ":process")));

		// An explicit wrong token must fail authentication with ATHN001.
		checks.check("a wrong token is refused with ATHN001", () -> "ATHN001".equals(
				firstError(communication, GreetingServiceClient.GREETING, null, "not-the-token", new GreetingRequest("x"))));
		checks.check("a service the red app is not authorized for is refused with AUTH001",
				() -> "AUTH001".equals(firstError(communication, "com.zendanix.edge.cf.stats.Collector", null, null, null)));
		// Four greeting calls in a row; firstError returns null for a call without errors, so only
		// the fourth may be refused.
		checks.check("calls over the rate limit are refused with STATS002", () -> {
			List<String> results = new ArrayList<>();
			for (int call = 0; call < 4; call++) {
				results.add(firstError(communication, GreetingServiceClient.GREETING, null, null, new GreetingRequest("x")));
			}
			System.out.println("rate limit: " + results);
			// Arrays.asList because List.of rejects null elements.
			return results.equals(java.util.Arrays.asList(null, null, null, "STATS002"));
		});

		checks.check("billing answers its deprecation error BILL000", () -> {
			ClientResponse<BillingResponse> response = new BillingServiceClient(communication)
					.send(new BillingRequest(new BillingTransaction()));
			// The billing call must fail overall, with BILL000 as its first error and a FAILURE
			// status in the payload.
			return !response.isSuccess() && "BILL000".equals(response.getErrors().iterator().next().getCode())
					&& response.getPayload().getServiceStatus() == BillingResponse.BillingStatus.FAILURE;
		});

		checks.check("an event reaches its listener, and not the one ignoring its origin", () -> {
			// One ping with origin cfcheck and one without; the listener ignoring cfcheck must
			// record only the second.
			communication.process(ping("with origin", ORIGIN));
			communication.process(ping("without origin", null));
			long end = System.currentTimeMillis() + WAIT_MS;
			// Polls every 50 ms until both lists have what they should, or WAIT_MS has passed; a
			// timeout falls through to the comparison below.
			while (IgnoringPingListener.RECEIVED.isEmpty() || PingListener.RECEIVED.size() < 2) {
				if (System.currentTimeMillis() > end) {
					break;
				}
				Thread.sleep(50);
			}
			System.out.println("listeners: " + PingListener.RECEIVED + " " + IgnoringPingListener.RECEIVED);
			return PingListener.RECEIVED.containsAll(List.of("with origin", "without origin"))
					&& IgnoringPingListener.RECEIVED.equals(List.of("without origin"));
		});

		checks.check("two red apps' services ask which to use, and the remembered choice is used again", () -> {
			// The first call must raise the dialog, answered for the second red app with remember
			// set; the choice read from the instance preferences between the calls must name
			// SECOND, and the second call must get the same answer without another dialog.
			String first = emuCommand(communication);
			String stored = InstanceScope.INSTANCE.getNode("com.zendanix.edge.cf.core").get("services", "");
			String second = emuCommand(communication);
			System.out.println("conflict: " + dialogChoices + " -> " + first + ", " + second + "; stored: " + stored);
			// dialogChoices.size() == 2 means the single dialog offered exactly two radio options.
			return dialogs.get() == 1 && dialogChoices.size() == 2 && "SecondEmuCommandService".equals(first)
					&& first.equals(second) && stored.contains("<redAppId>" + SECOND + "</redAppId>");
		});
	}

	/** Processes a context through the red app's communication; returns the code of its first error. */
	private static String firstError(ISRWCommunication communication, String name, String actionCode, String token,
			IRequest request) {
		ServiceContext context = new ServiceContext(new CommonServiceDescriptor(name));
		context.setActionCode(actionCode);
		context.setToken(token);
		context.setRequest(request);
		communication.process(context);
		// No error gives null, which the rate-limit check relies on.
		return context.getErrors().isEmpty() ? null : context.getErrors().get(0).getCode();
	}

	private static String emuCommand(ISRWCommunication communication) {
		ServiceContext context = new ServiceContext(new CommonServiceDescriptor(EMU_COMMAND));
		context.setActionCode("CFCHK");
		communication.process(context);
		// On a failed call the errors are returned as text, so the check's printout shows why no
		// response came.
		return context.getResponse() instanceof GreetingResponse response ? response.getText()
				: String.valueOf(context.getErrors());
	}

	private static Event ping(String data, String origin) {
		Event event = EventBuilder.create(PING).withData(data).build(EventState.POST);
		// Origin is set on the built event's context; null leaves it without one, which the
		// ignoring listener lets through.
		event.getContext().setOrigin(origin);
		return event;
	}

	/** Polls the display for the conflict resolution dialog and answers it for the second red app. */
	private void answerConflictDialogs(Display display) {
		// Each poll scans every shell; the dialog is recognized by the shell's data, not its
		// title.
		display.timerExec(100, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof ConflictResolutionDialog && shell.isVisible()) {
					dialogs.incrementAndGet();
					for (Button button : buttons(shell)) {
						if ((button.getStyle() & SWT.RADIO) != 0) {
							dialogChoices.add(button.getText());
						}
						// The radio whose label contains second red app and every checkbox are
						// selected, and each gets a Selection event, since setSelection alone
						// fires no listeners.
						if ((button.getStyle() & SWT.RADIO) != 0 && button.getText().contains("second red app")
								|| (button.getStyle() & SWT.CHECK) != 0) {
							button.setSelection(true);
							button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
						}
					}
					// Then the default button is pressed to close the dialog with those choices.
					shell.getDefaultButton().notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				}
			}
			// Reschedules after every poll until the display is disposed.
			if (!display.isDisposed()) {
				answerConflictDialogs(display);
			}
		});
	}

	/**
	 * Collects buttons depth-first in child order; a Button is taken as a leaf.
	 */
	private static List<Button> buttons(Control control) {
		List<Button> result = new ArrayList<>();
		if (control instanceof Button button) {
			result.add(button);
		} else if (control instanceof org.eclipse.swt.widgets.Composite composite) {
			for (Control child : composite.getChildren()) {
				result.addAll(buttons(child));
			}
		}
		return result;
	}


	@Override
	public void stop() {
		// nothing to stop
	}
}
