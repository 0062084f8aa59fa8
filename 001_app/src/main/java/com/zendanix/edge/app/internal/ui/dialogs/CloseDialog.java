/*
 * Shows a yes/no confirmation for closing the application: a question icon, two message lines and
 * a hidden progress bar in a two-column grid. On yes, the dialog subscribes itself to profile
 * events through the pub/sub listener registry and greys out its labels and buttons. It also sets
 * canClose to false so shell close events are ignored, records instrumentation events and calls
 * okPressed. onMessage later calls okPressed again on the UI thread when a CLOSE_APPLICATION
 * profile event arrives.
 */
package com.zendanix.edge.app.internal.ui.dialogs;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.platform.core.pubsub.IListenerRegistry;
import com.zendanix.edge.platform.core.pubsub.IMessageListener;
import com.zendanix.edge.platform.core.pubsub.IPubSubService;
import com.zendanix.edge.platform.core.pubsub.Message;
import com.zendanix.edge.platform.core.pubsub.PubSubAction;
import com.zendanix.edge.platform.core.sso.events.ProfileEventMessage;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CloseDialog extends MySabreTrayDialog implements IMessageListener<ProfileEventMessage> {
    private Label imageLabel;
    private Label firstLineLabel;
    private Label secondLineLabel;
    private ProgressBar progress;
    private GridData pGd;
    /**
     * Set to false once yes is pressed; handleShellCloseEvent checks it to ignore later window
     * close requests.
     */
    private boolean canClose = true;

    public CloseDialog(Shell parentShell) {
        super(parentShell);
        // Blocking open means open() returns only after the dialog is closed, so the caller can
        // read the chosen return code.
        setBlockOnOpen(true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        /**
         * Here we are dynamically creating a custom two-column layout and putting the values of the margins and
         * spaces in variables.
         */
        GridLayout mainGrid = new GridLayout(2, false);
        mainGrid.marginWidth = 15;
        mainGrid.marginHeight = 10;
        mainGrid.horizontalSpacing = 15;
        mainGrid.verticalSpacing = 10;

        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(mainGrid);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The icon spans both rows, so the two message labels stack in the second column beside
        // it.
        gd.verticalSpan = 2;
        gd.verticalAlignment = GridData.BEGINNING;

        imageLabel = new Label(container, SWT.NONE);
        imageLabel.setImage(Display.getCurrent().getSystemImage(SWT.ICON_QUESTION));
        imageLabel.setLayoutData(gd);

        firstLineLabel = new Label(container, SWT.NONE);
        firstLineLabel.setText(Messages.closedialog_message_1);

        secondLineLabel = new Label(container, SWT.NONE);
        secondLineLabel.setText(Messages.closedialog_message_2);

        pGd = new GridData(GridData.FILL_HORIZONTAL);
        pGd.horizontalSpan = 2;
        // A zero height hint together with setVisible(false) keeps the bar from taking any space
        // in the layout.
        pGd.heightHint = 0;
        progress = new ProgressBar(container, SWT.SMOOTH | SWT.INDETERMINATE);
        progress.setLayoutData(pGd);
        progress.setVisible(false);

        applyDialogFont(area);

        return area;
    }

    /**
     * getButton returns null for buttons that do not exist yet, so call this only after the button
     * bar has been created.
     */
    public void updateButtons(){
        getButton(IDialogConstants.OK_ID).setText(Messages.closedialog_yesbutton);
        getButton(IDialogConstants.CANCEL_ID).setText(Messages.closedialog_nobutton);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if(IDialogConstants.OK_ID == buttonId) {

            // Only used as the first argument when registering this dialog with the listener
            // registry, so onMessage can receive ProfileEventMessage events.
            Message<ProfileEventMessage> pubsubMessage = new Message<ProfileEventMessage>();
            pubsubMessage.setPublisherId(Activator.getDefault().getBundle().getSymbolicName());
            pubsubMessage.setAction(PubSubAction.UNKNOWN);
            pubsubMessage.setData(new ProfileEventMessage());

            IPubSubService pubSubService = Activator.getDefault().getPubSubService();
            IListenerRegistry pubsub = pubSubService.getListenerRegistry();
            // Registration comes before the controls are disabled and okPressed is called, so a
            // CLOSE_APPLICATION event can reach onMessage from this point on.
            pubsub.registerListener(pubsubMessage, this);
            imageLabel.setEnabled(false);
            firstLineLabel.setEnabled(false);
            secondLineLabel.setEnabled(false);
            // From here the shell close event no longer dismisses the dialog; see
            // handleShellCloseEvent.
            canClose = false;
            getButton(IDialogConstants.OK_ID).setEnabled(false);
            getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
            Activator.getDefault().getBAInstrumentationHandler().handleEvent(EventTypes.SRW_SIGNOUT_OK, getSignOutEventParams("OK"), CloseDialog.class.getName());
            Activator.getDefault().getBAInstrumentationHandler().handleEvent(EventTypes.SRW_CLOSED, null, null);
            okPressed();
        }else if(IDialogConstants.CANCEL_ID == buttonId) {
            Activator.getDefault().getBAInstrumentationHandler().handleEvent(EventTypes.SRW_SIGNOUT_CANCEL, getSignOutEventParams("CANCEL"), null);
            cancelPressed();
        }
    }

    /**
     * Builds a one-entry map keyed "BUTTONCLICKED", e.g. {BUTTONCLICKED=OK}, sent with the
     * sign-out instrumentation event.
     */
    private Map<String, Object> getSignOutEventParams(String clickedButton) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("BUTTONCLICKED", clickedButton);
        return parameters;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.closedialog_title);
    }

    /**
     * Return the initial location of the shell. The shell is centered horizontally on the active workbench window
     * (or the primary monitor if there is none) and placed vertically two thirds of its height above that center,
     * kept within the monitor's client area.
     *
     * @param initialSize the initial size of the shell, as returned by {@link #getInitialSize()}.
     * @return the initial location of the shell
     * @see #getInitialSize()
     */
    @Override
    protected Point getInitialLocation(Point initialSize) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        Composite parent = window != null ? window.getShell() : null;
        Monitor monitor = getShell().getDisplay().getPrimaryMonitor();
        if (parent != null) {
            monitor = parent.getMonitor();
        }
        Rectangle monitorBounds = monitor.getClientArea();
        Point centerPoint;
        if (parent != null) {
            centerPoint = Geometry.centerPoint(parent.getBounds());
        } else {
            centerPoint = Geometry.centerPoint(monitorBounds);
        }
        // Example: a parent window centred at (800, 500) and an initial size of 400x200 give x =
        // 800 - 200 = 600 and y = 500 - 133 = 367 (integer division of 400 / 3). y is then clamped
        // so the shell stays between the monitor's top edge and its bottom minus the shell height.
        return new Point(centerPoint.x - (initialSize.x / 2), Math.max(monitorBounds.y,
            Math.min(centerPoint.y - (initialSize.y * 2 / 3), monitorBounds.y + monitorBounds.height
                - initialSize.y)));
    }

    /**
     * Return the initial size of the dialog, which is the preferred size of the shell.
     *
     * @return the initial size of the dialog
     */
    @Override
    protected Point getInitialSize() {
        // Passing true flushes cached layout data, so the size reflects the final labels and
        // fonts.
        return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }

    @Override
    public String getBundleId() {
        return Activator.getDefault().getBundle().getSymbolicName();
    }

    @Override
    protected void handleShellCloseEvent() {
        // While canClose is false the close request is dropped and the dialog stays open.
        if (canClose == true)
            super.handleShellCloseEvent();
    }

    @Override
    public void onMessage(Message<ProfileEventMessage> message) {
        // Other profile actions are ignored.
        if(message.getData().getAction() == ProfileEventMessage.ACTION.CLOSE_APPLICATION){

            // okPressed touches SWT widgets, which must run on the UI thread; the message may
            // arrive on another thread.
            UiThreadInvoker<Object> worker = new UiThreadInvoker<Object>() {

                @Override
                protected Object invoke() {
                    okPressed();
                    return null;
                }
            };
            // syncExec blocks the calling thread until okPressed has run on the UI thread.
            worker.syncExec();
        }

    }
}
