package com.zendanix.edge.platform.optional.notifications.pp.internal.handlers;

import com.zendanix.edge.platform.optional.notifications.pp.PrivacyPolicyListener;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles initial location change for Browser widget. 
 * Resulting map contains information whether initialLocation was
 * discovered and processed.
 * 
 *
 */
public class PrivacyPolicyNotificationHandler extends AbstractHandler {

  protected static final String WAS_INITIAL_URL_DETERMINED_AND_PROCESSED_PARAM = "wasInitialURLDeterminedAndProcessed";

  protected static final String LOCATION_PARAM = "location";

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // A fresh listener is created on every execution, so initialLocation always starts null. Each
    // call is judged alone, regardless of earlier calls.
    PrivacyPolicyListener listener = getPrivacyPolicyListener();
    boolean changingStatus = handleEvent(event, listener);
    return getExecutionResult(changingStatus);
  }

  private boolean handleEvent(ExecutionEvent event, PrivacyPolicyListener listener) {
    listener.changing(getLocationEvent(event));
    // This returns false when notifications are disabled or the domain is negligible. It returns
    // true otherwise, whitelisted locations included.
    return listener.wasInitialURLDeterminedAndProcessed();
  }

  private PrivacyPolicyListener getPrivacyPolicyListener() {
    return new PrivacyPolicyListener();
  }

  private LocationEvent getLocationEvent(ExecutionEvent event) {
    // The 4.x workbench hands the handler no trigger widget (the caller's trigger is dropped): the
    // active shell is the event's source then.
    Object trigger = event.getTrigger();
    LocationEvent locationEvent = new LocationEvent(
        trigger instanceof Widget ? (Widget) trigger : HandlerUtil.getActiveShell(event));
    locationEvent.location = event.getParameter(LOCATION_PARAM);
    return locationEvent;
  }

  private Map<String, Boolean> getExecutionResult(boolean changingStatus) {
    // The result has exactly one entry, for example {wasInitialURLDeterminedAndProcessed=true}.
    return Collections.singletonMap(WAS_INITIAL_URL_DETERMINED_AND_PROCESSED_PARAM, changingStatus);
  }
}
