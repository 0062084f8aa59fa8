/*
 * Lets the user view and edit the stored proxy configuration in a modal dialog. The constructor
 * reads the current settings map from the REST service, createDialogArea builds the widgets
 * prefilled from that map, and okPressed validates the input and writes a new map back through the
 * same service. Listeners and setInitialState keep each control's enabled state in step with the
 * two radio buttons and the authentication checkbox. setAuthorizationRequired must be called
 * before the dialog is opened, because createDialogArea and configureShell read the flag. If it is
 * set and authentication is already on in the stored settings, only the credential fields take
 * layout space.
 */
package com.zendanix.edge.platform.core.rest.ui.internal;

import com.zendanix.edge.platform.core.errors.DialogErrorComposite;
import com.zendanix.edge.platform.core.rest.Activator;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProxySettingsDialog extends MySabreTrayDialog {

    private DialogErrorComposite errorComposite;

    private Text host;

    private Text port;

    private Button enableAuthentication;

    private Text user;

    private Text password;

    private Text domain;

    private Button enableProxy;

    private Button disableProxy;

    private Label hostLabel;

    private Label portLabel;

    /**
     * Read only while the shell and dialog area are built, so a change after open has no effect on
     * the layout, title or initial error.
     */
    private boolean authorizationRequired = false;

    /**
     * Snapshot taken at construction, keyed by "proxy.host", "proxy.port", "proxy.authentication",
     * "proxy.user", "proxy.domain", "proxy.enable" and "nonProxyHosts"; a missing key reads as
     * null and leaves its widget empty or unchecked.
     */
    private Map<String, String> proxySettings;

    private Composite container;

    /**
     * Holds the two radio buttons. enableItems disables every child of container, including this
     * composite, so each caller re-enables it so the user can always switch between direct and
     * proxy mode.
     */
    private Composite enableDisableParent;

    public ProxySettingsDialog(Shell parentShell) {
        super(parentShell);
        IRestService rest = Activator.getDefault().getRestService();
        proxySettings = rest.readProxySettings();
    }

    public void setAuthorizationRequired(boolean authorizationRequired) {
        this.authorizationRequired = authorizationRequired;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Three columns: the host label and text span two with the port in the third, and each
        // credential row puts its label in one column and its text across the other two.
        final GridLayout mainGrid = new GridLayout(3, false);
        mainGrid.marginLeft = 20;
        mainGrid.marginHeight = 20;
        mainGrid.marginRight = 25;

        final Composite area = (Composite) super.createDialogArea(parent);
        errorComposite = new DialogErrorComposite(area);

        container = new Composite(area, SWT.NONE);
        container.setLayout(mainGrid);
        GridData ld = new GridData(GridData.FILL_HORIZONTAL);
        enableDisableParent = new Composite(container, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        enableDisableParent.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        enableDisableParent.setLayoutData(gridData);

        disableProxy = new Button(enableDisableParent, SWT.RADIO);
        disableProxy.setText(Messages.use_direct);

        enableProxy = new Button(enableDisableParent, SWT.RADIO);
        enableProxy.setText(Messages.enable_proxy);

        hostLabel = new Label(container, SWT.NONE);
        hostLabel.setText(Messages.http_proxy);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;

        hostLabel.setLayoutData(gridData);

        portLabel = new Label(container, SWT.NONE);
        portLabel.setText(Messages.port);
        gridData = new GridData();
        gridData.horizontalIndent = 13;
        portLabel.setLayoutData(gridData);

        host = new Text(container, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.minimumWidth = 200;
        gridData.widthHint = 200;
        gridData.horizontalSpan = 2;
        host.setLayoutData(gridData);
        if (proxySettings.get("proxy.host") != null) {
            host.setText(proxySettings.get("proxy.host"));
        }

        port = new Text(container, SWT.BORDER);
        // The five-character limit plus the digit-only listener means validate can see at most
        // 99999, which its 1..65535 range check then rejects.
        port.setTextLimit(5);
        port.addVerifyListener(new PortVerifyListener());

        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.minimumWidth = 35;
        gridData.widthHint = 35;
        gridData.horizontalIndent = 13;
        port.setLayoutData(gridData);
        if (proxySettings.get("proxy.port") != null) {
            port.setText(proxySettings.get("proxy.port"));
        }

        enableAuthentication = new Button(container, SWT.CHECK);
        enableAuthentication.setText(Messages.enable_proxy_authentication);
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.verticalIndent = 10;
        enableAuthentication.setLayoutData(gridData);
        // parseBoolean is case-insensitive and yields false for null, so the box starts checked
        // when the stored flag reads "true" or when the caller reported that the proxy demanded
        // credentials.
        enableAuthentication.setSelection(Boolean.parseBoolean(proxySettings.get("proxy.authentication"))
                || authorizationRequired);
        enableAuthentication.addSelectionListener(new EnableAuthenticationSelectionListener());
        // This one GridData instance is shared by the user, password and domain texts, so a change
        // to it through any of them applies to all three.
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        gridData.widthHint = 200;

        Label userLabel = new Label(container, SWT.NONE);
        userLabel.setText(Messages.user);
        user = new Text(container, SWT.BORDER);
        user.setLayoutData(gridData);
        if (proxySettings.get("proxy.user") != null) {
            user.setText(proxySettings.get("proxy.user"));
        }

        Label passwordLabel = new Label(container, SWT.NONE);
        passwordLabel.setText(Messages.password);

        // The password is never prefilled from the stored settings, so with authentication on the
        // user must retype it before validate accepts the form.
        password = new Text(container, SWT.BORDER | SWT.PASSWORD);
        password.setLayoutData(gridData);

        Label domainLabel = new Label(container, SWT.NONE);
        domainLabel.setText(Messages.domain);
        domain = new Text(container, SWT.BORDER);
        domain.setLayoutData(gridData);
        if (proxySettings.get("proxy.domain") != null) {
            domain.setText(proxySettings.get("proxy.domain"));
        }

        disableProxy.addSelectionListener(new DisableProxySelectionListener());

        enableProxy.addSelectionListener(new EnableProxySelectionListener());
        // The error composite starts with exclude set, so it takes no layout space until the error
        // code changes that.
        ld.exclude = true;
        ld.horizontalSpan = 2;

        errorComposite.setLayoutData(ld);
        // Initial enablement from the widget states; setInitialState below overrides it from the
        // stored "proxy.enable" value.
        user.setEnabled(enableAuthentication.getSelection() && enableProxy.getSelection());
        password.setEnabled(enableAuthentication.getSelection() && enableProxy.getSelection());
        domain.setEnabled(enableAuthentication.getSelection() && enableProxy.getSelection());
        host.setEnabled(enableProxy.getSelection());
        port.setEnabled(enableProxy.getSelection());
        enableAuthentication.setEnabled(enableProxy.getSelection());
        errorComposite.setDialog(container);

        // Only credentials are asked for when the configured proxy rejected them
        if (authorizationRequired && Boolean.parseBoolean(proxySettings.get("proxy.authentication"))) {
            excludeHostAndPortComposite();
        }
        // Runs after every widget and listener exists, since it reads the checkbox and may queue
        // an error that inspects the user and password texts.
        setInitialState();
        applyDialogFont(area);
        return area;
    }

    /**
     * Sets exclude on the radio composite, host, port and checkbox layout data so GridLayout
     * neither sizes nor places them, leaving a credentials-only form. The minimumWidth set through
     * the password's data also reaches user and domain, as they share it. Focus goes to the
     * password, the field the user has to retype.
     */
    private void excludeHostAndPortComposite() {
        ((GridData) enableDisableParent.getLayoutData()).exclude = true;
        ((GridData) hostLabel.getLayoutData()).exclude = true;
        ((GridData) host.getLayoutData()).exclude = true;
        ((GridData) port.getLayoutData()).exclude = true;
        ((GridData) portLabel.getLayoutData()).exclude = true;
        ((GridData) enableAuthentication.getLayoutData()).exclude = true;
        ((GridData) password.getLayoutData()).minimumWidth = 200;
        password.setFocus();

    }

    private void setInitialState() {

        // enableItems(true) enables every row, credentials included, so the branch below narrows
        // the credential fields to the checkbox state or raises the error.
        if (Boolean.parseBoolean(proxySettings.get("proxy.enable"))) {
            disableProxy.setSelection(false);
            enableProxy.setSelection(true);
            enableItems(true);

            // The proxy rejected the connection but no credentials are stored: the user is told
            // credentials are needed instead of the credential fields being narrowed.
            if (authorizationRequired && !Boolean.parseBoolean(proxySettings.get("proxy.authentication"))) {
                showErrorsMessage();
            } else {

                user.setEnabled(enableAuthentication.getSelection());
                password.setEnabled(enableAuthentication.getSelection());
                domain.setEnabled(enableAuthentication.getSelection());
            }
            enableDisableParent.setEnabled(true);
        } else {
            disableProxy.setSelection(true);
            enableItems(false);
            enableDisableParent.setEnabled(true);
        }
    }

    private void showErrorsMessage() {
        // Deferred with asyncExec so the runnable runs on the UI thread after createDialogArea has
        // returned and the remaining setup code has run.
        getShell().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                errorComposite.hideErrors();
                // Only empty fields are flagged; with a stored user name this is usually just the
                // password.
                if (user.getText().length() == 0) {
                    errorComposite.addErrorField(user);
                }
                if (password.getText().length() == 0) {
                    errorComposite.addErrorField(password);
                }
                errorComposite.setSolutionText(Messages.this_proxy_requires);

                errorComposite.showErrors();
                // Focus lands on the first missing field: the user text when it is empty,
                // otherwise the password.
                updateFocusOnAuthNeededError(user.getText().length() == 0);
            }
        });
    }

    private void updateFocusOnAuthNeededError(boolean focusUser) {
        if (focusUser)
            user.setFocus();
        else
            password.setFocus();
    }

    /**
     * Walks only the direct children of container. The radio buttons sit inside
     * enableDisableParent and are not reached one by one; they follow that composite's enabled
     * state.
     */
    private void enableItems(boolean enabled) {

        for (Control item : container.getChildren()) {
            item.setEnabled(enabled);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Same condition that triggers the credentials-only layout, so that layout gets the
        // connect title and every other case gets the settings title.
        if (authorizationRequired && Boolean.parseBoolean(proxySettings.get("proxy.authentication"))) {
            newShell.setText(Messages.connect_proxy);
        } else {
            newShell.setText(Messages.proxy_settings);
        }
    }

    @Override
    protected void okPressed() {
        // Clears errors from an earlier attempt before validate rebuilds them.
        errorComposite.hideErrors();
        if (validate()) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("proxy.host", host.getText());
            values.put("proxy.port", port.getText());
            // Stored as the string "true" or "false", which parseBoolean reads back the next time
            // the dialog opens.
            values.put("proxy.authentication", new Boolean(enableAuthentication.getSelection()).toString());
            values.put("proxy.user", user.getText());
            values.put("proxy.password", password.getText());
            values.put("proxy.domain", domain.getText());
            // The dialog has no field for this key, so the value from the snapshot is carried over
            // unchanged. It stays null if the key was never stored.
            values.put("nonProxyHosts", proxySettings.get("nonProxyHosts"));
            if (enableProxy.getSelection()) {
                values.put("proxy.enable", "true");
            } else {
                values.put("proxy.enable", "false");
            }
            // Settings are saved before super.okPressed closes the dialog with OK. Only this path
            // makes open return OK, which DialogProxySettingsProvider.invoke turns into true.
            Activator.getDefault().getRestService().updateProxySettings(values);
            super.okPressed();
        }
    }

    private boolean validate() {
        boolean emptyField = false;
        // A fresh solution list for each call; the form is valid only if this list is still empty
        // at the end. With the proxy disabled nothing is checked and any field contents are saved
        // as they are.
        errorComposite.setSolutionsList(new ArrayList<String>());
        if (enableProxy.getSelection()) {
            if (host.getText().length() == 0) {
                emptyField = true;
                errorComposite.addErrorField(host);
            }
            if (port.getText().length() == 0) {
                emptyField = true;
                errorComposite.addErrorField(port);
            } else {
                // Worked cases: "8080" passes, "0" fails the lower bound and "70000" exceeds
                // 65535. Each failure adds the range message and flags the port.
                Integer prtNum = Integer.valueOf(port.getText());
                if (prtNum.intValue() < 1 || prtNum.intValue() > 65535) {
                    errorComposite.getSolutionsList().add(Messages.proxy_validation_port_exceeded);
                    errorComposite.addErrorField(port);
                }
            }
            if (enableAuthentication.getSelection()) {
                if (user.getText().length() == 0) {
                    emptyField = true;
                    errorComposite.addErrorField(user);
                }
                if (password.getText().length() == 0) {
                    emptyField = true;
                    errorComposite.addErrorField(password);
                }
            }
        }
        // All empty required fields share one "fill fields" message, however many were flagged.
        if (emptyField) {
            errorComposite.getSolutionsList().add(Messages.fill_fields);
        }

        // Example: host empty and port "70000" gives two messages, the range message and the
        // fill-fields message, so validated is false and the errors are shown.
        boolean validated = errorComposite.getSolutionsList().size() == 0;
        if (!validated) {
            errorComposite.showErrors();
        }
        return validated;
    }

    /** Accepts only digits in the port field. */
    private class PortVerifyListener implements VerifyListener {
        /**
         * e.text is the text being inserted, so a deletion with empty text passes. A paste such as
         * "80a" is rejected as a whole rather than filtered.
         */
        public void verifyText(VerifyEvent e) {
            boolean containsChar = false;
            for (char c : e.text.toCharArray()) {
                if (!Character.isDigit(c)) {
                    containsChar = true;
                    break;
                }
            }
            e.doit = !containsChar;
        }
    }

    private class EnableAuthenticationSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Credential fields follow the checkbox directly; the checkbox itself is only enabled
            // while the proxy radio is selected.
            boolean enabled = ((Button) e.widget).getSelection();
            user.setEnabled(enabled);
            password.setEnabled(enabled);
            domain.setEnabled(enabled);
        }
    }

    private class DisableProxySelectionListener extends SelectionAdapter {
        /**
         * Drops every proxy row back to disabled and then restores the radio composite so "enable
         * proxy" can still be chosen.
         */
        public void widgetSelected(SelectionEvent e) {
            enableItems(false);
            enableDisableParent.setEnabled(true);
        }
    }

    private class EnableProxySelectionListener extends SelectionAdapter {

        /**
         * SWT sends radio selection events both to the button that gains selection and to the one
         * that loses it, so the current state is read from getSelection rather than assumed.
         */
        public void widgetSelected(SelectionEvent e) {
            Button b = (Button) e.widget;

            boolean isSelected = b.getSelection();
            enableItems(isSelected);
            // enableItems just set the credential fields to the radio state; these lines then
            // reset them to follow the checkbox.
            user.setEnabled(enableAuthentication.getSelection());
            password.setEnabled(enableAuthentication.getSelection());
            domain.setEnabled(enableAuthentication.getSelection());
            enableDisableParent.setEnabled(true);
        }
    }
}
