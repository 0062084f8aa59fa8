/*
 * A modal dialog that lists the conflicting RedApp services for one event as radio buttons and
 * lets the user pick one. The caller must set the service name, triggering event, action code and
 * services map before open(), because createDialogArea reads all of them. Picking a radio stores
 * its StoreValue key in selected, enables OK and shows the button text in the description box. On
 * OK with "remember" checked, the choice is saved to the preferences store, and getSelected then
 * looks up the chosen registry element by that key.
 */
package com.zendanix.edge.cf.core.components;

import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.registry.RegistryElement;
import com.zendanix.edge.cf.core.registry.ServiceHolder;
import com.zendanix.edge.cf.core.registry.ServicePreferencesStore;
import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreKey;
import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreValue;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A class representing UI conflict resolution dialog.
 *
 */
public class ConflictResolutionDialog extends MySabreTrayDialog {

    /**
     * Each StoreValue key describes one RedApp and also serves as the data of its radio button, so
     * a selected button maps straight back to its registry element.
     */
    private Map<StoreValue, RegistryElement<ServiceHolder>> services;

    /**
     * Stays null until a radio button carrying a key of services is selected.
     */
    private StoreValue selected;

    private Button okButton;

    private Text description;

    private String serviceName;

    private String actionCode;

    private String triggeringEvent;

    /**
     * Mirrors the checkbox state, and is read only when OK is pressed.
     */
    private boolean remember;

    private ServicePreferencesStore store;

    /**
     * Sets the name of an overlapped service.
     *
     * @param serviceName Overlapped service name.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Sets RedApp names and other data to generate radio buttons in the dialog.
     *
     * @param services RedApp names and other data.
     */
    public void setServices(Map<StoreValue, RegistryElement<ServiceHolder>> services) {
        this.services = services;
    }

    /**
     * Gets the selected {@link RegistryElement} instance of {@link ServiceHolder} by user in the dialog.
     *
     * @return RegistryElement.
     */
    public RegistryElement<ServiceHolder> getSelected() {
        // Uses the key taken from the chosen radio button, so the result is only meaningful after
        // the user has selected one.
        return services.get(selected);
    }

    /**
     * Creates new instance of the dialog.
     *
     * @param parentShell Parent UI element.
     * @param store       Preferences store interface.
     */
    public ConflictResolutionDialog(Shell parentShell, ServicePreferencesStore store) {
        super(parentShell);
        this.store = store;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite dialogArea = (Composite) super.createDialogArea(parent);
        getShell().setText(Messages.conflict_detected);
        GridLayout gridLayout = new GridLayout(1, false);
        dialogArea.setLayout(gridLayout);

        Composite labels = new Composite(dialogArea, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        labels.setLayout(gl);

        int style = 0;
        Label nameLbl = new Label(labels, style);
        nameLbl.setText(Messages.conflict_service_name);
        nameLbl.setLayoutData(createGridData(false));

        Label nameValue = new Label(labels, style);
        nameValue.setText(serviceName);
        nameValue.setLayoutData(createGridData(true));

        Label eventLbl = new Label(labels, style);
        eventLbl.setText(Messages.conflict_event);
        eventLbl.setLayoutData(createGridData(false));

        Label eventValue = new Label(labels, style);
        String eventText = triggeringEvent;
        // Events longer than 60 characters are cut to their first 61 characters plus "...". An
        // 80-character event therefore shows as 64 characters.
        if (eventText.length() > 60) {
            eventText = String.format("%s...", triggeringEvent.substring(0, 61));
        }
        eventValue.setText(eventText);
        eventValue.setLayoutData(createGridData(true));

        Label codeLbl = new Label(labels, style);
        codeLbl.setText(Messages.conflict_action);
        codeLbl.setLayoutData(createGridData(false));

        Label codeValue = new Label(labels, style);
        codeValue.setText(actionCode);
        codeValue.setLayoutData(createGridData(true));

        Composite buttonsArea = new Composite(dialogArea, SWT.SHADOW_IN);
        buttonsArea.setLayout(new GridLayout(1, false));
        GridData gd = new GridData();
        buttonsArea.setLayoutData(gd);

        Group radioButtons = new Group(buttonsArea, SWT.SHADOW_IN);
        radioButtons.setLayout(new GridLayout(1, false));
        radioButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        radioButtons.setText(Messages.conflict_detected);

        // Sorting by name, then version, vendor and id gives a fixed button order, whatever order
        // the map iterates in.
        Comparator<StoreValue> comparator = Comparator.comparing(k -> k.getRedAppName());
        comparator = comparator.thenComparing(k -> k.getRedAppVersion())
            .thenComparing(k -> k.getRedAppVendor()).thenComparing(k -> k.getRedAppId());

        services.keySet().stream()
            .sorted(comparator).forEach(v ->  addRadioButton(radioButtons, v));

        // Empty label that acts as a spacer between the radio group and the checkbox.
        new Label(buttonsArea, SWT.NONE);

        Button btn = new Button(buttonsArea, SWT.CHECK);
        btn.setText(Messages.remember_my_settings);
        btn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                remember = btn.getSelection();
            }
        });

        Label l = new Label(dialogArea, SWT.NONE);
        l.setText(Messages.conflict_description);
        // Read-only box that the radio listener fills with the chosen service's label text.
        description = new Text(dialogArea,
                SWT.READ_ONLY | SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 5;
        data.heightHint = 100;
        description.setLayoutData(data);

        // Starts empty and remains so until a radio is selected.
        description.setText("");

        return dialogArea;
    }


    private String getRedAppDescriptionText(StoreValue key) {
        // Builds the radio label from name, version and vendor, plus the description if it is
        // non-null. For example, "Foo 1.0.0 Acme" becomes "Foo 1.0.0 Acme Bar" when the
        // description is "Bar".
        return key.getRedAppName() + " "
            + key.getRedAppVersion() + " "
            + key.getRedAppVendor()
            + (key.getDescription() != null ? " " + key.getDescription() : "");
    }

    private void addRadioButton(Composite group, StoreValue sv) {
        Button b = new Button(group, SWT.RADIO);
        b.setText(getRedAppDescriptionText(sv));
        b.setData(sv);
        b.addSelectionListener(new RadioButtonSelectionListener());
    }

    private GridData createGridData(boolean grabExcessHorizontalSpace) {
        return new GridData(SWT.LEFT, SWT.TOP, grabExcessHorizontalSpace, false);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK starts disabled, so the dialog cannot be confirmed until a service has been chosen.
        okButton = createButton(parent, IDialogConstants.OK_ID, "OK", true);
        okButton.setEnabled(false);
        okButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Without "remember", nothing is stored and the pick is only returned through
                // getSelected. In either case selected is set by this point, because only a radio
                // selection enables OK.
                if (remember) {
                    List<String> conflictingRedApps = new ArrayList<>();
                    for (Map.Entry<StoreValue, RegistryElement<ServiceHolder>> entry : services.entrySet()) {
                        // Every conflicting RedApp ID is stored, the chosen one included, so a
                        // later conflict can be checked against the same set of apps.
                        conflictingRedApps.add(entry.getKey().getRedAppId());
                    }
                    selected.setConflictingRedApps(conflictingRedApps);
                    // The key has the shape (service name, empty string, action code), which
                    // matches the key the executor reads and deletes.
                    StoreKey key = new StoreKey(serviceName, "", actionCode);
                    store.save(key, selected);
                    return;
                }
            }
        });
    }

    @Override
    public boolean close() {
        // Cancel, Escape or closing the window leave the dialog open, because only a return code
        // of OK lets it close.
        if (getReturnCode() == OK) {
            return super.close();
        } else {
            return false;
        }
    }

    /**
     * Restores the OK label and disables the button again, which requires the button bar to exist
     * already.
     */
    public void updateButtons() {
        getButton(IDialogConstants.OK_ID).setText("OK");
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * Sets action code for event handler to display in the dialog.
     *
     * @param actionCode The action code.
     */
    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Sets triggering event name to display in the dialog.
     *
     * @param triggeringEvent The name of the triggering event.
     */
    public void setTriggeringEvent(String triggeringEvent) {
        this.triggeringEvent = triggeringEvent;
    }

    /**
     * Implementation of {@link SelectionListener} interface for processing UI events from radio buttons.
     *
     */
    private class RadioButtonSelectionListener implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
            Button selectedButton = (Button) e.getSource();
            // Any radio selection event enables OK.
            okButton.setEnabled(selectedButton != null);

            // The key and description are updated only when the button's data is a key in
            // services. defaultString turns a null label into an empty string.
            if (services.get(selectedButton.getData()) != null) {
                selected = (StoreValue) selectedButton.getData();
                description.setText(StringUtils.defaultString(selectedButton.getText()));
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // A default selection, such as a double-click or Enter, is handled exactly like a
            // normal selection.
            widgetSelected(e);
        }
    }

}
