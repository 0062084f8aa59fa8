/*
 * Watches browser location changes and raises at most one privacy policy notification per listener
 * instance, for the first location whose domain is not in the negligible set. The enabled flag,
 * the whitelist and the negligible set are static and are read once, when the class loads.
 * initialLocation is per instance: once it is set, changing ignores every later event. If the
 * location passes the whitelist check, getNotification builds the notification and hands it to the
 * notification service obtained through Activator.
 */
package com.zendanix.edge.platform.optional.notifications.pp;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.notifications.INotificationService;
import com.zendanix.edge.platform.optional.notifications.pp.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.pp.internal.Messages;
import com.zendanix.edge.platform.optional.notifications.pp.internal.listeners.DisclaimerListener;
import com.zendanix.edge.platform.optional.notifications.pp.internal.listeners.MoreListener;
import com.zendanix.edge.platform.optional.notifications.pp.internal.utils.PrivacyPolicyConfigurator;
import com.zendanix.edge.platform.optional.notifications.pp.internal.utils.PrivacyPolicyUtils;
import com.zendanix.edge.platform.optional.notifications.types.Disclaimer;
import com.zendanix.edge.platform.optional.notifications.types.Notification;
import com.zendanix.edge.platform.optional.notifications.types.Priority;
import com.zendanix.edge.platform.optional.notifications.types.SideBarColor;

import java.util.Calendar;
import java.util.Objects;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

/**
 * Listener that allows displaying of privacy policy alert window. Alert will be
 * displayed only if notifications are enabled and the initial location is not
 * negligible and not whitelisted. Only the first non-negligible location is
 * processed.
 * 
 *
 */
public class PrivacyPolicyListener implements LocationListener {

  /**
   * The logger is fetched when the instance is constructed, so Activator must already be started
   * at that point.
   */
  private ILoggerService logger = getLogger();

  /**
   * These static fields are shared by all instances, so configuration changes made after the class
   * loads are not seen here.
   */
  private static String[] whitelistedDomains = PrivacyPolicyConfigurator.getWhitelistedDomains();
  private static Set<String> negligibleDomains = PrivacyPolicyConfigurator.getNegligibleDomains();
  private static boolean enabled = PrivacyPolicyConfigurator.areNotificationsEnabled();

  private String initialLocation;

  @Override
  public void changing(LocationEvent event) {
    if (!enabled) {
      logger.fine("privacy policy notifications disabled");
      return;
    }
    // A negligible domain returns before initialLocation is set, so the next event still gets its
    // chance. For example, a negligible domain followed by x.com processes x.com, and a later
    // y.com is then discarded.
    if (Objects.isNull(initialLocation)) {
      logger.fine("initialLocation is null, processing event with location: " + event.location);
      String domain = PrivacyPolicyUtils.getDomain(event.location);
      if (negligibleDomains.contains(domain)) {
        logger.fine("domain: " + domain + " recognized as negligible, discarding event");
        return;
      }
      // This is set before the whitelist check, so a whitelisted location also counts as processed
      // and blocks later events.
      initialLocation = event.location;
      if (PrivacyPolicyConfigurator.isNotificationApplicable(initialLocation, whitelistedDomains)) {
        INotificationService notificationService = (INotificationService) Activator.getDefault()
            .getServiceReference(INotificationService.class);
        Notification notification = getNotification(initialLocation);
        // The notification is null when the user has disabled notifications for this domain.
        if (Objects.nonNull(notification)) {
          notificationService.createNotification(notification);
          logger.fine("new privacy policy notification for location: " + initialLocation + " has been created");
        }
      } else {
        logger.fine("domain recognized as whitelisted, event processed");
      }
    } else {
      logger.fine("initialLocation already present, discarding event with location: " + event.location);
    }
  }

  @Override
  public void changed(LocationEvent event) {
    // not implemented
  }

  /**
   * Returns null if the user disabled the domain. Otherwise it builds a forced, unread
   * notification whose content has the domain bound into the message through NLS.bind. Its date is
   * the current time and its display time comes from the configurator.
   */
  private Notification getNotification(String location) {
    String domain = PrivacyPolicyUtils.getDomain(location);
    if (PrivacyPolicyUtils.isDisabledNotification(domain)) {
      logger.fine("privacy policy notification for domain: " + domain + " disabled by user");
      return null;
    }

    Notification notification = new Notification();
    notification.setWindowTitle(Messages.privacy_policy_notification_title);
    notification.setPriority(Priority.NORMAL);
    notification.setContent(NLS.bind(Messages.privacy_policy_notification_message, domain));
    notification.setLeftSideBarColor(SideBarColor.YELLOW);
    notification.setNotificationDate(Calendar.getInstance().getTime());
    notification.setNotificationTime(PrivacyPolicyConfigurator.getNotificationDisplayTime());
    notification.setRead(false);
    notification.setMoreLabel(Messages.privacy_policy_notification_more_label);
    notification.setMoreListener(new MoreListener());
    Disclaimer disclaimer = new Disclaimer(Messages.privacy_policy_notification_disclaimer,
        new DisclaimerListener(domain));
    notification.setDisclimer(disclaimer);
    notification.setForceDisplay(true);

    return notification;
  }

  protected ILoggerService getLogger() {
    return Activator.getDefault().getLoggerService();
  }

  /**
   * 
   * @return true if initial url was determined
   */
  public boolean wasInitialURLDeterminedAndProcessed() {
    // Returns true once any non-negligible location has been recorded, whether or not a
    // notification was actually shown.
    if (initialLocation != null) {
      return true;
    }
    return false;
  }
}
