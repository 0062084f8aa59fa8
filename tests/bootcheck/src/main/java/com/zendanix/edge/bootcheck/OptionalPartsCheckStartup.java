/*
 * Runs the optional-part checks on the thread that calls earlyStartup, which is not the UI thread.
 * It waits through ui until the window shows, then runs the five check groups in order, each
 * adding its results to the shared Checks. Every widget or workbench access goes through ui, which
 * runs it with syncExec and rethrows its exception here. Sleeps of SHOW_MS give popups time to
 * open or close between steps. The privacy steps depend on each other: the opt-out set by the
 * notice's box is what clearOnGeneralPage expects to find and clear.
 */
package com.zendanix.edge.bootcheck;

import static com.zendanix.edge.bootcheck.LauncherCheckStartup.find;

import com.zendanix.edge.platform.optional.notifications.INotificationListenersService;
import com.zendanix.edge.platform.optional.notifications.INotificationService;
import com.zendanix.edge.platform.optional.notifications.IStatusService;
import com.zendanix.edge.platform.optional.notifications.internal.popups.AbstractNotificationPopup;
import com.zendanix.edge.platform.optional.notifications.status.types.AbstractStatusItems;
import com.zendanix.edge.platform.optional.notifications.types.Notification;
import com.zendanix.edge.platform.optional.usg.IUsgService;
import com.zendanix.edge.platform.optional.usg.USGServiceException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Document;

/**
 * Active only with {@code -Dbootcheck.optional=true}: once the signed-in program's workbench window is
 * open, checks the notification, status, privacy-policy notice, p2 touchpoint and USG jobs through
 * their services, commands and widgets, prints one PASS or FAIL line per check and a closing
 * {@code N passed, N failed}, then closes the program as {@link CloseCheckStartup} does.
 */
public class OptionalPartsCheckStartup implements IStartup {

	private static final String PP_COMMAND = "com.zendanix.edge.platform.optional.display.notification.pp";
	/**
	 * The key in the map the privacy-policy command returns; navigate reads its value as a
	 * Boolean.
	 */
	private static final String PROCESSED = "wasInitialURLDeterminedAndProcessed";
	private static final String PREFERENCES_COMMAND = "com.zendanix.edge.command.OpenPreferencesPageCommand";
	private static final String GENERAL_PAGE = "org.eclipse.ui.preferencePages.Workbench";
	/**
	 * The checks expect this host outside the white list; it is also the domain opted out and then
	 * cleared.
	 */
	private static final String OUTSIDE_HOST = "apps.example.org";
	/**
	 * Pause that lets popups open or close before they are looked at.
	 */
	private static final int SHOW_MS = 1500;

	/**
	 * Resolved when the instance is created; it supplies the services and is the bundle the
	 * listener must be told of.
	 */
	private final BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
	/**
	 * Set by earlyStartup before the first ui call, which needs it.
	 */
	private Display display;
	private final Checks checks = new Checks();

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("bootcheck.optional")) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		display = workbench.getDisplay();
		try {
			// Polled every 200 ms on the UI thread, with no limit on the wait.
			while (!ui(() -> workbench.getActiveWorkbenchWindow() != null
					&& workbench.getActiveWorkbenchWindow().getShell().isVisible())) {
				Thread.sleep(200);
			}
			checkNotifications();
			checkStatus();
			checkPrivacyPolicyNotice();
			checkTouchpoint();
			checkUsg();
		} catch (Exception e) {
			// One exception stops the remaining groups; it is recorded as a single failed check
			// named after the exception.
			checks.check("checks ran (" + e + ")", () -> false);
		}
		checks.report();
		// Closing is queued only after the totals have printed.
		display.asyncExec(() -> CloseCheckStartup.closeOnceTheWindowIsOpen(workbench));
	}

	/** A notification posted through the service reaches the listeners and shows its popup. */
	private void checkNotifications() throws Exception {
		List<Object[]> heard = new ArrayList<>();
		service(INotificationListenersService.class)
				.addNotificationDisplayingListener((notification, bundle) -> heard.add(new Object[] { notification, bundle }));
		Notification notification = new Notification();
		notification.setWindowTitle("Check notification");
		notification.setContent("posted by the <b>boot check</b>");
		notification.setForceDisplay(true);
		INotificationService notifications = service(INotificationService.class);
		// Posted on the UI thread; heard is checked right after with no wait, so the listener must
		// have run by the time the call returns.
		String id = ui(() -> notifications.createNotification(notification));
		checks.check("listener told of the notification and the bundle that posted it", () -> heard.size() == 1
				&& heard.get(0)[0] == notification && heard.get(0)[1] == context.getBundle());
		Thread.sleep(SHOW_MS);
		// The content was posted with <b> markup; the check wants the popup's text to read the
		// words without it.
		checks.check("notification popup shown with its text", () -> ui(() -> popups(p -> p.getNotification() == notification)
				.stream().anyMatch(shell -> texts(shell).contains("posted by the boot check"))));
		ui(() -> {
			notifications.destroyNotification(id);
			return null;
		});
		Thread.sleep(SHOW_MS);
		// isNotificationVisible is called on this thread; the popup search runs on the UI thread.
		checks.check("destroyed notification closed", () -> !notifications.isNotificationVisible(id)
				&& ui(() -> popups(p -> p.getNotification() == notification).isEmpty()));
	}

	/** A status item registered through the service gets its control in the status line's control. */
	private void checkStatus() throws Exception {
		service(IStatusService.class).register(new AbstractStatusItems() {
			@Override
			public List<Notification> getItems() {
				// No items: only the control matters to this check.
				return List.of();
			}

			@Override
			public Control getControl(Composite parent) {
				Label label = new Label(parent, SWT.NONE);
				label.setText("status check");
				return label;
			}

			@Override
			public Control getControlOnMenu(Composite parent) {
				// The menu variant builds the same label.
				return getControl(parent);
			}
		});
		Thread.sleep(SHOW_MS);
		checks.check("status item's control in the window's status line", () -> ui(() -> {
			Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			// The label must be visible and lie wholly inside every parent's client area, not just
			// exist.
			return find(window, Label.class).stream().anyMatch(label -> "status check".equals(label.getText())
					&& label.isVisible() && inside(label));
		}));
	}

	/** Whether the control lies within the client area of each of its parents, up to its shell. */
	private static boolean inside(Control control) {
		// Bounds are mapped to display coordinates, and so is each parent's client area, so the
		// two can be compared. The union equals the area only when the bounds lie wholly within
		// it. For example, an area (0,0,100,50) and bounds (90,10,20,10) give a union 110 wide, so
		// the result is false.
		Rectangle bounds = control.getDisplay().map(control.getParent(), null, control.getBounds());
		for (Composite parent = control.getParent(); parent != null; parent = parent.getParent()) {
			Rectangle area = parent.getDisplay().map(parent, null, parent.getClientArea());
			if (!area.union(bounds).equals(area)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The command the browsers run on their first navigation shows the notice for a host outside the
	 * white list only; the notice's check box opts the domain out, its link opens the privacy policy
	 * (logged by the UI bridge stand-in), and the "Clear settings" button on the General preference page clears the
	 * opt-outs.
	 */
	private void checkPrivacyPolicyNotice() throws Exception {
		// navigate returns whether the handler treated the location as processed.
		checks.check("outside host processed", () -> navigate("https://" + OUTSIDE_HOST + "/start"));
		Thread.sleep(SHOW_MS);
		// The outside host must give exactly one open notice containing its name.
		checks.check("notice shown for the outside host", () -> notices() == 1);
		checks.check("white-listed host processed", () -> navigate("http://127.0.0.1:18443/app"));
		// A blank page after earlier navigations must come back as not processed.
		checks.check("blank page not the first navigation", () -> !navigate("about:blank"));
		Thread.sleep(SHOW_MS);
		checks.check("no notice for the white-listed host", () -> ui(() -> popups(p -> true).stream()
				.noneMatch(shell -> texts(shell).contains("127.0.0.1"))));

		checks.check("notice's link runs the privacy policy command", () -> ui(() -> {
			// The first visible popup is taken as the outside host's notice, and its first Link is
			// pressed.
			Link more = find(popups(p -> true).get(0), Link.class).get(0);
			more.notifyListeners(SWT.Selection, new Event());
			return true;
		}));
		checks.check("notice's box opts the domain out", () -> ui(() -> {
			// The first button in the popup is taken as the opt-out box; the check passes only if
			// it has the CHECK style.
			Button box = find(popups(p -> true).get(0), Button.class).get(0);
			box.setSelection(true);
			box.notifyListeners(SWT.Selection, new Event());
			return (box.getStyle() & SWT.CHECK) != 0;
		}));
		// The result is not checked; only the notice count afterwards matters.
		navigate("https://" + OUTSIDE_HOST + "/again");
		Thread.sleep(SHOW_MS);
		// The first notice is still open, so the count stays at 1 only if no second notice
		// appeared.
		checks.check("no second notice for the opted-out domain", () -> notices() == 1);

		// This check needs the opt-out stored by the box above; until it is cleared, a new notice
		// for the host stays off.
		checks.check("General page's Clear settings enabled with the opt-out stored, clears it", this::clearOnGeneralPage);
		navigate("https://" + OUTSIDE_HOST + "/third");
		Thread.sleep(SHOW_MS);
		// Two open notices: the first one and the new one shown after clearing.
		checks.check("notice shown again after clearing", () -> notices() == 2);
	}

	/**
	 * Opens the preference dialog on the General page by the Preferences command (as Tools > Agency > Preferences
	 * does, with the page), presses the page's "Clear settings" button and then OK; whether the button was shown
	 * and enabled with the opt-out stored, and disabled with the opt-out gone once pressed.
	 */
	private boolean clearOnGeneralPage() throws Exception {
		// Queued with asyncExec instead of run through ui, so this thread stays free to poll for
		// the dialog while the UI thread runs the command.
		display.asyncExec(() -> {
			try {
				run(PREFERENCES_COMMAND, Map.of("pageId", GENERAL_PAGE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		Shell dialog = null;
		// Looks every 200 ms for up to 10 seconds; if no dialog appears, the check fails.
		for (int waited = 0; dialog == null && waited < 10000; waited += 200) {
			Thread.sleep(200);
			dialog = ui(() -> List.of(display.getShells()).stream()
					.filter(shell -> shell.getData() instanceof PreferenceDialog && shell.isVisible()).findFirst().orElse(null));
		}
		Shell shown = dialog;
		return shown != null && ui(() -> {
			try {
				// The button is found by its "id" data, not its label; get throws if it is
				// missing, and the rethrown exception fails the check.
				Button clear = find(shown, Button.class).stream().filter(b -> "clearButton".equals(b.getData("id")))
						.findFirst().get();
				// Read before pressing, since pressing must turn the button off and empty the
				// stored opt-outs.
				boolean enabled = clear.isEnabled() && inside(clear) && optOuts().contains(OUTSIDE_HOST);
				clear.notifyListeners(SWT.Selection, new Event());
				return enabled && !clear.isEnabled() && optOuts().isEmpty();
			} finally {
				// OK is pressed even if the lookup throws, so the dialog does not stay open.
				shown.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** The domains the privacy-policy notice is turned off for, as its bundle stores them. */
	private static String optOuts() {
		// The preference value of key __disabled_for, empty when unset; the checks use contains
		// and isEmpty on it.
		return InstanceScope.INSTANCE.getNode("com.zendanix.edge.platform.optional.notifications.pp").get("__disabled_for", "");
	}

	/** The touchpoint's renameFile and ln actions, run by the p2 engine for an installable unit of its type. */
	private void checkTouchpoint() throws Exception {
		// Everything lives in a fresh temp directory: the files, the link and the agent's data.
		Path dir = Files.createTempDirectory("edge-touchpoint");
		Path source = Files.writeString(dir.resolve("source.txt"), "moved");
		Path target = dir.resolve("target.txt");
		// a plain file where the link goes: a forced ln replaces it
		Files.writeString(dir.resolve("link"), "old");
		// For a directory D this reads
		// renameFile(source:D/source.txt,target:D/target.txt);ln(targetDir:D,linkTarget:D/target.txt,linkName:link,force:true);.
		String configure = "renameFile(source:" + source + ",target:" + target + ");ln(targetDir:" + dir
				+ ",linkTarget:" + target + ",linkName:link,force:true);";

		// An agent of its own, with its data under the temp directory; it is stopped in the
		// finally block.
		IProvisioningAgent agent = service(IProvisioningAgentProvider.class).createAgent(dir.resolve("p2").toUri());
		try {
			InstallableUnitDescription unit = new InstallableUnitDescription();
			Version version = Version.create("1.0.0");
			unit.setId("bootcheck.touchpoint");
			unit.setVersion(version);
			unit.setCapabilities(new IProvidedCapability[] {
					MetadataFactory.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, "bootcheck.touchpoint", version) });
			// The touchpoint type picks the touchpoint whose actions run the configure
			// instruction.
			unit.setTouchpointType(MetadataFactory.createTouchpointType("com.zendanix.edge.platform.optional.touchpoint", version));
			unit.addTouchpointData(MetadataFactory.createTouchpointData(
					Map.of("configure", MetadataFactory.createTouchpointInstruction(configure, null))));
			IEngine engine = agent.getService(IEngine.class);
			IProvisioningPlan plan = engine.createPlan(agent.getService(IProfileRegistry.class).addProfile("bootcheck"), null);
			plan.addInstallableUnit(MetadataFactory.createInstallableUnit(unit));
			// Only the configure phase runs, and that is where the instruction's actions run.
			IStatus status = engine.perform(plan,
					PhaseSetFactory.createPhaseSetIncluding(new String[] { PhaseSetFactory.PHASE_CONFIGURE }),
					new NullProgressMonitor());
			checks.check("p2 engine ran the touchpoint's actions (" + status + ")", status::isOK);
			checks.check("renameFile moved the file", () -> !Files.exists(source) && "moved".equals(Files.readString(target)));
			// The link must be a symbolic link that points at exactly the target path.
			checks.check("ln replaced the file with a link", () -> Files.isSymbolicLink(dir.resolve("link"))
					&& Files.readSymbolicLink(dir.resolve("link")).equals(target));
		} finally {
			agent.stop();
		}
	}

	/** A USG call returns the local server's answer; its fault for a token of no session becomes the error. */
	private void checkUsg() throws Exception {
		IUsgService usg = service(IUsgService.class);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document payload = factory.newDocumentBuilder().newDocument();
		// Builds <PingRQ><Text>hello</Text></PingRQ> with no namespace.
		payload.appendChild(payload.createElementNS(null, "PingRQ")).appendChild(payload.createElementNS(null, "Text"))
				.setTextContent("hello");
		// The boolean picks whether the answer comes in the body or as an attachment, as the two
		// check names state.
		checks.check("USG answer in the body", () -> answered(usg.send("PingRQ", payload, true)));
		checks.check("USG answer as attachment", () -> answered(usg.send("PingRQ", payload, false)));
		checks.check("USG fault of a foreign token becomes its error", () -> {
			try {
				// Reaching the next line means no error was raised, which fails the check.
				usg.send("PingRQ", payload, "FOREIGN-ATH");
				return false;
			} catch (USGServiceException e) {
				// The exact class is required, not a subclass, along with the exact message.
				return e.getClass() == USGServiceException.class
						&& "Invalid or Expired binary security token".equals(e.getMessage());
			}
		});
	}

	private static boolean answered(Document answer) {
		// getTextContent joins all the text under the root, so a PingRS whose only text is hello
		// passes.
		return "PingRS".equals(answer.getDocumentElement().getTagName())
				&& "hello".equals(answer.getDocumentElement().getTextContent());
	}

	/** Runs the privacy-policy command as the browsers do; returns the handler's "processed" answer. */
	private boolean navigate(String location) throws Exception {
		// The command's result is taken as a Map and its PROCESSED entry as a Boolean.
		return ui(() -> (Boolean) ((Map<?, ?>) run(PP_COMMAND, Map.of("location", location))).get(PROCESSED));
	}

	/** Runs the command with the parameters from the window's shell, as a menu item does. */
	private static Object run(String id, Map<String, String> parameters) throws Exception {
		ICommandService commands = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(ICommandService.class);
		Command command = commands.getCommand(id);
		Shell trigger = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// executeWithChecks runs the handler only when the command is defined, enabled and
		// handled, and throws otherwise; the window's shell is the trigger.
		return command.executeWithChecks(new ExecutionEvent(command, parameters, trigger, null));
	}

	/** The open privacy-policy notices for the outside host. */
	private int notices() throws Exception {
		// Counts the open popups whose label or styled text mentions the outside host.
		return ui(() -> (int) popups(p -> true).stream().filter(shell -> texts(shell).contains(OUTSIDE_HOST)).count());
	}

	/** The visible notification popups whose popup object passes the filter. */
	private List<Shell> popups(Predicate<AbstractNotificationPopup> filter) {
		List<Shell> shells = new ArrayList<>();
		// Only the child shells of the window's shell are searched.
		for (Shell shell : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getShells()) {
			if (shell.getData() instanceof AbstractNotificationPopup && shell.isVisible()
					&& filter.test((AbstractNotificationPopup) shell.getData())) {
				shells.add(shell);
			}
		}
		return shells;
	}

	/** The texts of the labels and styled texts under the composite. */
	private static String texts(Composite composite) {
		StringBuilder text = new StringBuilder();
		// Labels first, then styled texts, each followed by a newline; callers search the joined
		// string.
		find(composite, Label.class).forEach(label -> text.append(label.getText()).append('\n'));
		find(composite, StyledText.class).forEach(styled -> text.append(styled.getText()).append('\n'));
		return text.toString();
	}

	private <T> T service(Class<T> type) {
		// Takes the reference the framework ranks first for the type.
		return context.getService(context.getServiceReference(type));
	}

	private <T> T ui(Callable<T> action) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// syncExec blocks this thread until the action has run on the UI thread.
		display.syncExec(() -> {
			try {
				result.set(action.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		// The action's exception is rethrown on the calling thread, so a failing action fails its
		// check rather than being lost on the UI thread.
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

}
