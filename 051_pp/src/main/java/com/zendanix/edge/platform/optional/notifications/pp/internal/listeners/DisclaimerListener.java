/*
 * Selection listener that adds or removes one domain in the semicolon-separated list stored under
 * the preference key "__disabled_for". It reads the current list from PrivacyPolicyUtils, rebuilds
 * it as a sorted set and writes it back. The settings section clears the same key.
 */
package com.zendanix.edge.platform.optional.notifications.pp.internal.listeners;

import com.zendanix.edge.platform.optional.notifications.pp.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.pp.internal.utils.PrivacyPolicyUtils;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * SWT's selection listener updating the list of domains for which privacy
 * policy notifications are disabled.
 * 
 *
 */
public class DisclaimerListener extends SelectionAdapter {

  /**
   * The store is fetched when the listener is constructed, so Activator must already be started.
   */
  private IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();

  private String domain;

  /**
   * Constructor of PP disclaimer listener.
   * 
   * @param domain
   */
  public DisclaimerListener(String domain) {
    this.domain = domain;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    List<String> disabledDomains = PrivacyPolicyUtils.getDisabledDomains();
    // The cast assumes the event source is a Button. Its checked state chooses between adding and
    // removing the domain.
    boolean selection = ((Button) event.widget).getSelection();
    if (selection) {
      prefStore.putValue("__disabled_for", getNewValue(disabledDomains, domain, true));
    } else {
      prefStore.putValue("__disabled_for", getNewValue(disabledDomains, domain, false));
    }
  }

  /**
   * For example, the list [b.com, "", a.com] with c.com added becomes "a.com;b.com;c.com;".
   * Removing a domain that is absent leaves the list unchanged, and adding one twice keeps a
   * single entry.
   */
  private String getNewValue(List<String> domains, String change, boolean addition) {
    Collection<String> collection = getSortedCollection(domains);
    if (addition) {
      collection.add(change);
    } else {
      collection.remove(change);
    }
    return getStringValue(collection);
  }

  private Collection<String> getSortedCollection(Collection<String> domains) {
    Collection<String> set = new TreeSet<>();
    set.addAll(domains);
    // Empty entries are dropped so they are never written back.
    set.remove("");
    return set;
  }

  private String getStringValue(Collection<String> collection) {
    StringBuilder builder = new StringBuilder();
    // Every element is followed by ';', which leaves a trailing separator, and an empty set
    // produces "".
    collection.forEach(element -> builder.append(element + ";"));
    return builder.toString();
  }
}
