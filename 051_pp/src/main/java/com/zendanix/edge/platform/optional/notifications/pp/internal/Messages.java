/*
 * Holds the externalized user-facing strings as public static fields. The static initializer
 * passes the "messages" base name and this class to initializeMessages once, when the class loads.
 * The private constructor prevents instances.
 */
package com.zendanix.edge.platform.optional.notifications.pp.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * Externalized strings class for Privacy Policy notififcations
 * 
 *
 */
public final class Messages extends EdgeNLS {

  private static final String MESSAGES_FILE_NAME = "messages";

  public static String privacy_policy_notification_title;
  public static String privacy_policy_notification_message;
  public static String privacy_policy_notification_more_label;
  public static String privacy_policy_notification_disclaimer;
  public static String privacy_policy_notifications_label;
  public static String privacy_policy_notifications_clear_settings_button_label;

  static {
    initializeMessages(MESSAGES_FILE_NAME, Messages.class);
  }

  private Messages() {
  }
}
