/*
 * Holds localized message templates as public static String fields, which
 * EdgeNLS.initializeMessages fills from the "messages" resource when the class loads. Callers read
 * a field and pass it to Messages.bind with their arguments, as RegisteringService does for its
 * log lines.
 */
package com.zendanix.edge.cf.core;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public class Messages extends EdgeNLS {
	/**
	 * Base name of the resource passed to initializeMessages in the static block.
	 */
	private static final String MESSAGES_FILE_NAME = "messages"; //$NON-NLS-1$

	/**
	 * Each field is filled when the class loads; for example, registering_service is bound in
	 * RegisteringService with the plug-in id and the full service name.
	 */
	public static String listener_not_found;
	public static String unregistering_listener;
	public static String unregistering_service;
	public static String unregistering_workflow;
	public static String registering_listener;
	public static String registering_service;
	public static String registering_workflow;
	public static String listener_already_registered;
	public static String problem_reading_id;
	public static String publishing_event;
	public static String event_posted;
	public static String registering_workflow_error;
	public static String registering_listener_error;
	public static String registering_service_error;
	public static String reading_config_error;
	public static String event_handling_error;
	public static String service_not_found;
	public static String service_executed;
	public static String executing_process_error;
	public static String service_located;
	public static String remember_my_settings;
	public static String properties_page_title;
	public static String properties_services_group_title;
	public static String properties_name;
	public static String properties_version;
	public static String properties_action_code;
	public static String properties_vendor;
	public static String properties_redapp_group_title;
	public static String properties_remove_button_title;
	public static String properties_empty_label;
	public static String properties_no_associations;
	public static String conflict_detected;
	public static String conflict_service_name;
	public static String conflict_service_version;
	public static String conflict_event;
	public static String conflict_action;
	public static String conflict_description;
	public static String executing_service_status;
	static {
		// initialize resource bundle
		initializeMessages(MESSAGES_FILE_NAME, Messages.class);
	}

	/**
	 * Private because the class only exposes static fields and is never instantiated.
	 */
	private Messages() {
	}
}
