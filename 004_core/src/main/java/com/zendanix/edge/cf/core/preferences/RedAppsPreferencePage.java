/*
 * Shows the stored associations of services and action codes from a ServicePreferencesStore as a
 * preferences page and lets the user delete them. init creates the store wrapper, and
 * createContents, which reads it, depends on that having run first. When the store has entries,
 * the page builds a two-column table, a group of labels that show the red app stored for the
 * selected row, and a remove button; selecting a row looks the entry up again from its cell text,
 * and removing deletes it from the store and rebuilds the table. When the store is empty only a
 * note is shown and none of the widget fields are set.
 */
package com.zendanix.edge.cf.core.preferences;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.registry.ServicePreferencesStore;
import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreKey;
import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreValue;

import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page implementation for managing CF associations.
 */
public class RedAppsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * These widget fields are assigned only in the non-empty branch of createContents and are
     * shared with the two selection listeners.
     */
    private Label redappNameValue;
    private Label redappVersionValue;
    private Label redappVendorValue;
    private Button removeButton;
    private Table servicesTable;

    private ServicePreferencesStore preferences;

    /**
     * Default constructor.
     */
    public RedAppsPreferencePage() {
    }

    /**
     * Constructor with title.
     *
     * @param title
     *            title of page
     */
    public RedAppsPreferencePage(String title) {
        super(title);
    }

    /**
     * Constructor with title and image.
     *
     * @param title
     *            title of page
     * @param image
     *            image which should be a part of the title
     */
    public RedAppsPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    public void init(IWorkbench workbench) {
        // The page has no Defaults or Apply buttons; the remove button writes to the store as soon
        // as it is pressed.
        noDefaultAndApplyButton();
        preferences = new ServicePreferencesStore(Activator.getDefault().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {
        parent.setLayout(new GridLayout(1, true));

        Label noteLabel = new Label(parent, SWT.NONE);

        // readAll is called here only to test for entries; populateTableWithServices reads the
        // store again to fill the rows.
        if (preferences.readAll().size() > 0) {
            noteLabel.setText(Messages.properties_page_title);

            /**
             * Table with services and action codes.
             */
            Group servicesGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
            servicesGroup.setText(Messages.properties_services_group_title);
            servicesGroup.setLayout(new FillLayout());

            GridData servicesGroupData = new GridData();
            servicesGroupData.horizontalAlignment = GridData.FILL;
            servicesGroupData.grabExcessHorizontalSpace = true;
            // The group is given a fixed preferred height of 200 pixels and a 10 pixel gap above
            // it, while its width stretches with the page.
            servicesGroupData.heightHint = 200;
            servicesGroupData.verticalIndent = 10;
            servicesGroup.setLayoutData(servicesGroupData);

            servicesTable = new Table(servicesGroup, SWT.FULL_SELECTION);
            servicesTable.setHeaderVisible(true);
            servicesTable.setLinesVisible(true);

            String[] columnHeaders = { Messages.properties_name, Messages.properties_action_code };

            for (String header : columnHeaders) {
                TableColumn serviceNameColumn = new TableColumn(servicesTable, SWT.NONE);
                serviceNameColumn.setText(header);
            }
            // Rows are filled before the columns are packed so that pack sizes each column to its
            // widest header or cell text.
            populateTableWithServices(servicesTable);

            for (int j = 0; j < columnHeaders.length; j++) {
                servicesTable.getColumn(j).pack();
            }

            /**
             * Group with information about current selected red app.
             */
            Group redAppGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
            // Two unequal columns hold each caption label beside its value label, three pairs in
            // all.
            redAppGroup.setLayout(new GridLayout(2, false));
            redAppGroup.setText(Messages.properties_redapp_group_title);

            GridData groupData = new GridData();
            groupData.horizontalAlignment = GridData.FILL;
            groupData.grabExcessHorizontalSpace = true;
            redAppGroup.setLayoutData(groupData);

            Label redappNameLabel = new Label(redAppGroup, SWT.NONE);
            redappNameLabel.setText(Messages.properties_name + ":"); //$NON-NLS-1$
            redappNameValue = new Label(redAppGroup, SWT.NONE);
            redappNameValue.setText(Messages.properties_empty_label);
            redappNameValue.setLayoutData(createValueLabelGridData());

            Label redappVersionLabel = new Label(redAppGroup, SWT.NONE);
            redappVersionLabel.setText(Messages.properties_version + ":"); //$NON-NLS-1$
            redappVersionValue = new Label(redAppGroup, SWT.NONE);
            redappVersionValue.setText(Messages.properties_empty_label);
            redappVersionValue.setLayoutData(createValueLabelGridData());

            Label redappVendorLabel = new Label(redAppGroup, SWT.NONE);
            redappVendorLabel.setText(Messages.properties_vendor + ":"); //$NON-NLS-1$
            redappVendorValue = new Label(redAppGroup, SWT.NONE);
            redappVendorValue.setText(Messages.properties_empty_label);
            redappVendorValue.setLayoutData(createValueLabelGridData());

            // This listener refers to removeButton, which is created further down; that works
            // because it only runs after the page is shown and a user picks a row, by which time
            // the field is set.
            servicesTable.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    StoreKey key = getServiceForTableItem((TableItem) e.item);
                    StoreValue redApp = preferences.read(key);

                    redappNameValue.setText(getText(redApp.getRedAppName()));
                    redappVersionValue.setText(getText(redApp.getRedAppVersion()));
                    redappVendorValue.setText(getText(redApp.getRedAppVendor()));

                    if (!removeButton.isEnabled()) {
                        removeButton.setEnabled(true);
                    }
                }

            });

            /**
             * Remove association button.
             */
            removeButton = new Button(parent, SWT.PUSH);
            removeButton.setText(Messages.properties_remove_button_title);
            GridData buttonData = new GridData();
            buttonData.horizontalAlignment = GridData.END;
            removeButton.setLayoutData(buttonData);
            removeButton.setEnabled(false);

            removeButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The button is enabled only after a row has been selected and is disabled
                    // again after each removal, so a selection exists when this runs.
                    TableItem selected = servicesTable.getItem(servicesTable.getSelectionIndex());

                    preferences.delete(getServiceForTableItem(selected));
                    // Rebuilding the table drops the selection, which is why the button is
                    // disabled and the three value labels are reset right after.
                    populateTableWithServices(servicesTable);

                    removeButton.setEnabled(false);

                    redappNameValue.setText(Messages.properties_empty_label);
                    redappVersionValue.setText(Messages.properties_empty_label);
                    redappVendorValue.setText(Messages.properties_empty_label);
                }

            });

        } else {
            noteLabel.setText(Messages.properties_no_associations);
        }

        applyDialogFont(parent);
        return null;
    }

    private void populateTableWithServices(Table table) {
        // Existing rows are cleared first so repeated calls after a removal do not duplicate
        // entries; row order follows the map's iteration order.
        table.removeAll();
        Map<StoreKey, StoreValue> associations = preferences.readAll();

        for (Map.Entry<StoreKey, StoreValue> entry : associations.entrySet()) {
            StoreKey service = entry.getKey();
            TableItem item = new TableItem(servicesTable, SWT.NONE);
            item.setText(0, getText(service.getServiceName()));
            item.setText(1, getText(service.getActionCode()));
        }
    }

    /**
     * Rebuilds a store key from the row's cells, the name from column 0 and the action code from
     * column 1, with an empty string as the middle argument; the table keeps no other link from a
     * row to its stored key.
     */
    private StoreKey getServiceForTableItem(TableItem row) {
        String name = row.getText(0);
        String code = row.getText(1);

        StoreKey service = new StoreKey(name, "", code);

        return service;
    }

    /**
     * Null values are shown as the empty label text so cells and labels never receive null; any
     * other value uses its toString.
     */
    private String getText(Object toDisplay) {
        if (toDisplay == null) {
            return Messages.properties_empty_label;
        } else {
            return toDisplay.toString();
        }
    }

    /**
     * A fresh GridData is returned per call because SWT layout data objects must not be shared
     * between controls.
     */
    private GridData createValueLabelGridData() {
        GridData valueLabelData = new GridData();
        valueLabelData.horizontalAlignment = GridData.FILL;
        valueLabelData.grabExcessHorizontalSpace = true;

        return valueLabelData;
    }

}
