/*
 * Stand-in for the terminal emulator, which is not in this tree: an editor with an output area and
 * an input line. A command typed and sent with Enter goes through the emulator bridge (005_emu) to the
 * red apps' services registered for its action code; unless one of them keeps it from the host, it
 * then goes to the host session (ISharedSession) and the answer is shown, with the bridge's
 * response events before and after it.
 */
package com.zendanix.edge.emulator;

import com.zendanix.edge.cf.emu.bridge.EmulatorBridge;
import com.zendanix.edge.cf.emu.bridge.IEmulatorBridge;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.platform.core.editor.editors.AbstractAppEditor;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.core.host.ILock;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.host.exception.HostException;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The emulator editor (Tools > Emulator), an editor application of 025_editor. Commands run on a
 * thread of their own: the framework's flows and the host may take a while, and may need the user
 * interface themselves.
 */
public class EmulatorEditor extends AbstractAppEditor {

	public static final String ID = "com.zendanix.edge.emulator.editor"; //$NON-NLS-1$

	/** The requestor the emulator's host commands are sent for. */
	static final String REQUESTOR = "com.zendanix.edge.emulator"; //$NON-NLS-1$

	private static volatile EmulatorEditor open;

	private final IEmulatorBridge bridge = new EmulatorBridge();

	private Text output;

	private Text input;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		output = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		output.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		input = new Text(parent, SWT.SINGLE | SWT.BORDER);
		input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		input.addListener(SWT.DefaultSelection, event -> {
			String command = input.getText().trim();
			input.setText(""); //$NON-NLS-1$
			if (!command.isEmpty()) {
				execute(command, true, true);
			}
		});
		open = this;
	}

	@Override
	public void setFocus() {
		input.setFocus();
	}

	@Override
	public void dispose() {
		open = null;
		super.dispose();
	}

	/**
	 * The open emulator; opens it in the active workbench page if none is open.
	 *
	 * @return the emulator, or null when there is no workbench page to open it in
	 */
	static EmulatorEditor open() {
		if (open == null) {
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> EditorUtils.openEditor(ID));
		}
		return open;
	}

	/**
	 * Runs a command as typed: the bridge first, then the host unless a red app answered it.
	 */
	void execute(String command, boolean showCommand, boolean showResponse) {
		if (showCommand) {
			print("> " + command); //$NON-NLS-1$
		}
		new Thread(() -> {
			String toHost = bridge.updateTracableCommand(new EmulatorCommand(command), false, null).getResponse();
			if (toHost == null) {
				return;
			}
			String response;
			try {
				response = hostSession().sendReceive(toHost, REQUESTOR, ILock.NO_LOCK,
						ISharedSession.DEFAULT_TIMEOUT_IN_SECONDS, null);
			} catch (HostException | RuntimeException e) {
				print(String.valueOf(e.getMessage()));
				return;
			}
			bridge.sendEmuResponseEvent(new EmulatorCommand(toHost), response, "PRE", null); //$NON-NLS-1$
			bridge.updateResponse(toHost, response, new HashMap<>());
			if (showResponse) {
				print(response);
			}
			bridge.sendEmuResponseEvent(new EmulatorCommand(toHost), response, "POST", null); //$NON-NLS-1$
		}, "emulator command").start(); //$NON-NLS-1$
	}

	/** Adds a line to the output area. */
	void print(String text) {
		output.getDisplay().asyncExec(() -> {
			if (!output.isDisposed()) {
				output.append(text + "\n"); //$NON-NLS-1$
			}
		});
	}

	/** Puts a command into the input line, ready to be sent. */
	void type(String command) {
		output.getDisplay().asyncExec(() -> {
			if (!input.isDisposed()) {
				input.setText(command);
			}
		});
	}

	/** The text selected in the output area. */
	String getSelection() {
		String[] selection = { "" }; //$NON-NLS-1$
		output.getDisplay().syncExec(() -> selection[0] = output.isDisposed() ? "" : output.getSelectionText()); //$NON-NLS-1$
		return selection[0];
	}

	private static ISharedSession hostSession() {
		BundleContext context = FrameworkUtil.getBundle(EmulatorEditor.class).getBundleContext();
		return context.getService(context.getServiceReference(ISharedSession.class));
	}
}
