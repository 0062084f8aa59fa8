/*
 * Preference section that shows a label and a 'Clear settings' push button. Pressing the button
 * empties the "__disabled_for" preference, the same key DisclaimerListener writes, and then
 * disables the button. createSectionContent must run before initializeDefaults, because that
 * method reads clearButton to enable it only when the stored value is non-empty. Remote storing,
 * local storing and listener registration do nothing, and hasErrors always reports false.
 */
package com.zendanix.edge.platform.optional.notifications.pp.internal.ui;

import com.zendanix.edge.platform.core.common.utils.StringUtils;
import com.zendanix.edge.platform.core.preference.client.ui.IPreferenceSection;
import com.zendanix.edge.platform.optional.notifications.pp.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.pp.internal.Messages;

import java.util.EventListener;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Class responsible for drawing label and 'Clear settings' button in
 * preferences window as well as implementing logic for that button
 * 
 *
 */
public class PrivacyPolicyNotificationsSettings implements IPreferenceSection {

  private Label ppSettingsLabel;
  private Button clearButton;

  @Override
  public void createSectionContent(Composite parent) {
    // The label fills the width, is centred vertically and sits 25 pixels below the previous
    // control.
    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
    layoutData.verticalIndent = 25;

    // A style of 0 passes no SWT style bits.
    ppSettingsLabel = new Label(parent, 0);
    ppSettingsLabel.setLayoutData(layoutData);
    ppSettingsLabel.setText(Messages.privacy_policy_notifications_label);
    ppSettingsLabel.setData("id", "ppSettingsLabel");

    clearButton = new Button(parent, SWT.PUSH);
    clearButton.setText(Messages.privacy_policy_notifications_clear_settings_button_label);
    clearButton.setData("id", "clearButton");

    clearButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        clearSettings();
      }
    });
  }

  private void clearSettings() {
    // An empty string wipes every disabled domain at once.
    getPreferenceStore().putValue("__disabled_for", "");
    // The button stays disabled until initializeDefaults finds a non-empty value again.
    clearButton.setEnabled(false);
  }

  @Override
  public void addListeners(EventListener... listeners) {
    // not implemented

  }

  @Override
  public void storeRemotely() {
    // not implemented

  }

  @Override
  public void storeLocally() {
    // not implemented

  }

  @Override
  public void initializeDefaults() {
    String disabledFor = getPreferenceStore().getString("__disabled_for");
    // clearButton is null until createSectionContent has run, so calling this earlier fails.
    clearButton.setEnabled(!StringUtils.isEmpty(disabledFor));

  }

  @Override
  public boolean hasErrors() {
    return false;
  }

  private IPreferenceStore getPreferenceStore() {
    return Activator.getDefault().getPreferenceStore();
  }
}
