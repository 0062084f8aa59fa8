/*
 * Runs an end-to-end check of the Communication Framework service clients on a background thread,
 * after first waiting for the workbench window to become visible. runChecks calls the lock, host,
 * SDS, emulator, SSO, REST2SG and SWS clients through this bundle's ISRWCommunication, and through
 * the second bundle's where a different requestor is needed. It drives the emulator widgets by
 * setting text and firing DefaultSelection. Every SWT access goes through onUi so widgets are
 * touched only on the display thread, while waitFor polls for results. The checks run in order and
 * share state: the lock taken by the first check is released by the second, and the emulator
 * widgets found once are reused by later checks.
 */
package com.zendanix.edge.hostcheck;

import com.zendanix.edge.bootcheck.Checks;
import com.zendanix.edge.bootcheck.CloseCheckStartup;
import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.external.ShowInEmuServiceClient;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.host.data.HostResponse;
import com.zendanix.edge.cf.host.data.LockRequest;
import com.zendanix.edge.cf.host.data.UnlockRequest;
import com.zendanix.edge.cf.host.sds.data.SDSCommand;
import com.zendanix.edge.cf.host.sds.data.SDSResponse;
import com.zendanix.edge.cf.host.service.external.HostServiceClient;
import com.zendanix.edge.cf.host.service.external.LockServiceClient;
import com.zendanix.edge.cf.host.service.external.SDSServiceClient;
import com.zendanix.edge.cf.host.service.external.UnlockServiceClient;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgResponse;
import com.zendanix.edge.cf.rest2sg.external.Rest2SgServiceClient;
import com.zendanix.edge.cf.sso.client.SsoServiceClient;
import com.zendanix.edge.cf.sso.data.SsoRequest;
import com.zendanix.edge.cf.sso.data.SsoResponse;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.data.SWSResponse;
import com.zendanix.edge.cf.sws.external.SWSServiceClient;
import com.zendanix.edge.platform.core.common.utils.XmlUtils;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.core.sso.ISimpleSessionService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Element;

/**
 * Active only with {@code -Dhostcheck=true}: once the signed-in program's workbench window is open,
 * calls the host, SDS, emulator, SSO, REST2SG and SWS services through the Communication Framework
 * as this bundle's red app (and tests/hostcheck-second's), types into the emulator stand-in as a
 * user would, prints one PASS or FAIL line per check and a summary, then closes the workbench.
 */
public class HostCheckStartup implements IStartup {

	/**
	 * Symbolic name of the bundle whose own ISRWCommunication acts as a different requestor in the
	 * lock conflict check.
	 */
	private static final String SECOND = "com.zendanix.edge.hostcheck.second";
	/**
	 * Editor id looked for among the open editors and passed as the editorId parameter of the
	 * focus-or-open command.
	 */
	private static final String EMULATOR = "com.zendanix.edge.emulator.editor";
	private static final String FOCUS_OR_OPEN_EDITOR = "com.zendanix.edge.platform.core.editor.focusOrOpenEditor";
	/**
	 * Must equal one whole output line, because lines splits the output on newlines and contains
	 * compares full lines.
	 */
	private static final String GREETING = "Hello, ADA! Answered by the example red app for com.zendanix.redapp.example.hello";
	/**
	 * Upper bound for one waitFor call; a check that waits several times can take a multiple of
	 * it.
	 */
	private static final long WAIT_MS = 20000;

	private final Checks checks = new Checks();

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("hostcheck")) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		// a thread of its own: the other startups (the editor bundle's opens the editor applications) go on
		new Thread(() -> {
			// Polls from this background thread, evaluating the window on the UI thread each time;
			// the result is ignored, so after the wait runs out the checks start anyway.
			waitFor(() -> onUi(display, () -> {
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				return window != null && window.getShell().isVisible();
			}));
			runChecks(display);
			checks.report();
			// asyncExec hands the closing to the UI thread without this thread waiting for it.
			display.asyncExec(() -> CloseCheckStartup.closeOnceTheWindowIsOpen(workbench));
		}, "hostcheck").start();
	}

	private void runChecks(Display display) {
		// These lookups run outside any check, so if one of them throws, the thread ends before
		// any check runs or any report is printed.
		BundleContext own = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ISRWCommunication communication = own.getService(own.getServiceReference(ISRWCommunication.class));
		BundleContext secondContext = Platform.getBundle(SECOND).getBundleContext();
		ISRWCommunication second = secondContext.getService(secondContext.getServiceReference(ISRWCommunication.class));
		IProfileService profile = own.getService(own.getServiceReference(IProfileService.class));

		// One-element array so the lambdas can store the lock id and later read it; the second
		// check releases the lock the first one took, so their order matters.
		long[] lockId = new long[1];
		checks.check("a host command under a lock gets the host's answer", () -> {
			lockId[0] = new LockServiceClient(communication).send(new LockRequest(60)).getPayload().getLockId();
			ClientResponse<HostResponse> response = new HostServiceClient(communication)
					.send(new HostCommand(lockId[0], "1declax"));
			// The answer must be the command text upper-cased, for example 1declax gives 1DECLAX.
			return response.isSuccess() && "1DECLAX".equals(response.getPayload().getText());
		});
		// Because && short-circuits, the owner's own unlock at the end runs only if both refusals
		// came back with the expected codes.
		checks.check("a second requestor is refused the held lock (HOST104) and its release (HOST102)",
				() -> "HOST104".equals(firstError(new LockServiceClient(second).send(new LockRequest(60))))
						&& "HOST102".equals(firstError(new UnlockServiceClient(second).send(new UnlockRequest(lockId[0]))))
						&& new UnlockServiceClient(communication).send(new UnlockRequest(lockId[0])).isSuccess());
		// HostCommand without a lock id; the answer text must match exactly.
		checks.check("the sign-in probe answers the signed-in agent", () -> "K9TQ.7301 SIGNED IN"
				.equals(new HostServiceClient(communication).send(new HostCommand("*A")).getPayload().getText()));
		checks.check("an SDS request gets its response", () -> {
			ClientResponse<SDSResponse> response = new SDSServiceClient(communication)
					.send(new SDSCommand("APP1", "SUB2", "ACT3"));
			return response.isSuccess() && response.getPayload().getText().startsWith("001")
					&& response.getPayload().getText().contains("APP1\u001FSUB2\u001DACT3");
		});

		// Found once on the UI thread: index 0 is the input line and index 1 the output area,
		// reused by the three emulator checks.
		Text[] emulator = openEmulator(display);
		checks.check("an emulator command with the example's action code reaches its service, its answer shows", () -> {
			type(display, emulator[0], "HELLO ADA");
			// Passes only if the greeting appears and the typed text itself never shows up as a
			// whole output line.
			return waitFor(() -> lines(display, emulator[1]).contains(GREETING))
					&& !lines(display, emulator[1]).contains("HELLO ADA");
		});
		checks.check("a plain emulator command reaches the host, its answer shows, the emulator events go out", () -> {
			type(display, emulator[0], "1declax");
			// All four events must be recorded, each formatted by EmulatorEventListener as id,
			// state and command; containsAll ignores their order.
			return waitFor(() -> lines(display, emulator[1]).contains("1DECLAX"))
					&& waitFor(() -> EmulatorEventListener.RECEIVED.containsAll(List.of("EMU_COMMAND PRE 1declax",
							"EMU_COMMAND POST 1declax", "EMU_RESPONSE PRE 1declax", "EMU_RESPONSE POST 1declax")));
		});
		checks.check("show-in-emulator puts a text into the output area and a command into the input line", () -> {
			ShowInEmuServiceClient client = new ShowInEmuServiceClient(communication);
			// Both sends must succeed before the two waits run; the input line is read through
			// onUi because getText must run on the UI thread.
			return client.send(new EmulatorCommandRequest(new EmulatorCommand("SHOWN BY THE CHECK", false, true, true)))
					.isSuccess() && client.send(new EmulatorCommandRequest(new EmulatorCommand("*A"))).isSuccess()
					&& waitFor(() -> lines(display, emulator[1]).contains("SHOWN BY THE CHECK"))
					&& waitFor(() -> "*A".equals(onUi(display, emulator[0]::getText)));
		});

		checks.check("the SSO service returns the token the local server issued", () -> {
			ClientResponse<SsoResponse> response = new SsoServiceClient(communication).send(new SsoRequest("provider-1"));
			// The token is read live from the profile service, so the assertion is compared with
			// the current ATK rather than a fixed value.
			return response.isSuccess() && response.getPayload().getAssertion().contains("<token>" + profile.getAtk() + "</token>")
					&& response.getPayload().getAssertion().contains("<agentId>7301</agentId>");
		});
		checks.check("a REST2SG call returns the server's answer", () -> {
			ClientResponse<Rest2SgResponse> response = new Rest2SgServiceClient(communication).send(new Rest2SgRequest()
					.withUrl("/v1/items").withHttpMethod(Rest2SgRequest.HTTPMethod.POST)
					.withAuthTokenType(Rest2SgRequest.AuthTokenType.SESSION).withPayload("{\"item\":1}")
					.withContentType("application/json"));
			// Printed before the conditions are tested, so the body is logged even when the check
			// fails.
			System.out.println("rest2sg: " + response.getPayload().getResponseBody());
			return response.isSuccess() && response.getPayload().getResponseCode() == 200
					&& response.getPayload().getResponseBody().contains("\"path\":\"/v1/items\"")
					&& response.getPayload().getResponseBody().contains("\"agent\":\"K9TQ/7301\"");
		});
		checks.check("with an expired token REST2SG maps the error body to HTTP error 401, SSO to SSO006", () -> {
			// Saves the real token and swaps in an invalid one for both calls; finally restores it
			// so later checks run with the real token even if a call throws.
			String atk = profile.getAtk();
			profile.setAtk("expired");
			try {
				ClientResponse<Rest2SgResponse> rest = new Rest2SgServiceClient(communication)
						.send(new Rest2SgRequest().withUrl("/v1/items").withHttpMethod(Rest2SgRequest.HTTPMethod.GET)
								.withAuthTokenType(Rest2SgRequest.AuthTokenType.SESSIONLESS));
				// Takes the first error without checking for emptiness, so a response without
				// errors throws NoSuchElementException inside the check.
				IError error = rest.getErrors().iterator().next();
				return "401".equals(error.getCode()) && "HTTP".equals(error.getType())
						&& error.getDescription().contains("INVALID_TOKEN")
						&& rest.getPayload().getResponseCode() == 401
						&& "SSO006".equals(firstError(new SsoServiceClient(communication).send(new SsoRequest("provider-1"))));
			} finally {
				profile.setAtk(atk);
			}
		});
		checks.check("an SWS call returns the server's answer, and with an expired session SWS006", () -> {
			// The cast requires the registered ISessionService to implement ISimpleSessionService
			// as well, which provides the getter for the ATH id.
			ISimpleSessionService session = (ISimpleSessionService) own.getService(own.getServiceReference(ISessionService.class));
			// The first call runs with the valid session; the second call, inside try, runs with
			// EXPIRED and must return SWS006; finally puts the saved id back.
			String answer = sws(communication);
			String athId = session.getSimpleAthID();
			session.setAthID("EXPIRED");
			try {
				return "EchoRS HELLO".equals(answer) && "SWS006".equals(sws(communication));
			} finally {
				session.setAthID(athId);
			}
		});
	}

	/** An SWS call of the echo service as this red app; the code of its first error, or the answer's root and text. */
	private static String sws(ISRWCommunication communication) throws Exception {
		SWSRequest request = new SWSRequest();
		request.setAction("EchoLLSRQ");
		request.setPayload(XmlUtils.convertStringToDocument(
				"<EchoRQ xmlns=\"http://webservices.example/echo\" version=\"2.1\"><Text>HELLO</Text></EchoRQ>"));
		ClientResponse<SWSResponse> response = new SWSServiceClient(communication).send(request);
		if (!response.isSuccess()) {
			return firstError(response);
		}
		// Local name plus all descendant text: a root EchoRS whose only text is HELLO gives
		// "EchoRS HELLO", as runChecks expects.
		Element root = response.getPayload().getResponse().getDocumentElement();
		return root.getLocalName() + " " + root.getTextContent();
	}

	/**
	 * Waits for the emulator the program opens on its first start, then runs Tools > Emulator (which
	 * brings it to the front); returns its input line and output area.
	 */
	private static Text[] openEmulator(Display display) {
		// The window is fetched once on the UI thread; the wait for the emulator editor ignores
		// its result, so the command still runs after a timeout.
		IWorkbenchWindow window = onUi(display, () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		waitFor(() -> onUi(display, () -> Arrays.stream(window.getActivePage().getEditorReferences())
				.anyMatch(editor -> editor.getId().equals(EMULATOR))));
		return onUi(display, () -> {
			// Running the focus-or-open command with editorId brings the emulator to the front
			// before its widgets are searched for in the whole shell.
			Command command = window.getService(ICommandService.class).getCommand(FOCUS_OR_OPEN_EDITOR);
			try {
				window.getService(IHandlerService.class)
						.executeCommand(ParameterizedCommand.generateCommand(command, Map.of("editorId", EMULATOR)), null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// The output area is the first Text, depth-first, that has both MULTI and READ_ONLY;
			// the input line is the first other Text among its siblings. A missing output throws
			// NullPointerException, and a missing input throws NoSuchElementException.
			Text output = find(window.getShell(), SWT.MULTI | SWT.READ_ONLY);
			Text input = (Text) Arrays.stream(output.getParent().getChildren())
					.filter(control -> control instanceof Text && control != output).findFirst().get();
			return new Text[] { input, output };
		});
	}

	/**
	 * Depth-first search in child order; a Text matches when all bits of style are set, and extra
	 * bits are allowed. Returns null when nothing matches.
	 */
	private static Text find(Control control, int style) {
		if (control instanceof Text text && (text.getStyle() & style) == style) {
			return text;
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				Text found = find(child, style);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types a command into the input line and sends it with Enter. */
	private static void type(Display display, Text input, String command) {
		display.syncExec(() -> {
			input.setText(command);
			// setText alone sends nothing; DefaultSelection is the event a single-line Text fires
			// on Enter, so the emulator's listener runs the command. syncExec returns only after
			// that has run.
			input.notifyListeners(SWT.DefaultSelection, new Event());
		});
	}

	/**
	 * Splits on \n only, so the checks compare whole lines; an output using \r\n would leave \r at
	 * the end of each line, and exact matches would fail.
	 */
	private static List<String> lines(Display display, Text output) {
		return Arrays.asList(onUi(display, output::getText).split("\n"));
	}

	/**
	 * Code of the first error only, or null when there is none, so "X".equals(firstError(...))
	 * treats a success as a mismatch.
	 */
	private static String firstError(ClientResponse<? extends IResponse> response) {
		return response.getErrors().isEmpty() ? null : response.getErrors().iterator().next().getCode();
	}

	private static <T> T onUi(Display display, Supplier<T> supplier) {
		Object[] result = new Object[1];
		// syncExec blocks until the supplier has run on the UI thread; the one-element array
		// carries the value out, because a lambda cannot assign a local variable.
		display.syncExec(() -> result[0] = supplier.get());
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Polls the condition until it holds or the wait ends; returns its last value. */
	private static boolean waitFor(Callable<Boolean> condition) {
		// The deadline is checked only after a false result, so the condition runs at least once,
		// about every 100 ms until the 20 s are up. Any exception, interruption included, is
		// rethrown wrapped in IllegalStateException.
		long end = System.currentTimeMillis() + WAIT_MS;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(100);
			}
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
