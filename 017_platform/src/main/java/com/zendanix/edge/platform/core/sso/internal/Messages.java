/*
 * Holds the dialog and error texts of this bundle as public static strings that the inherited
 * initializeMessages call fills from the "messages" resource in the static block at the end of the
 * class. Callers read the fields directly, for example Messages.dialog_title. The first such read
 * loads the class and runs that block, so no setup call is needed. The private constructor keeps
 * the class from being instantiated.
 */
package com.zendanix.edge.platform.core.sso.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * This class is responsible for retrieving NLS messages, needed to build the
 * user interface.
 */
public final class Messages extends EdgeNLS {

	/**
	 * The file name for the messages file.
	 */
	private static final String MESSAGES_FILE_NAME = "messages";

	/**
	 * Each field starts as null and gets its value only through the static initializer below. Java
	 * finishes that initializer before any other class can read these fields, so a field's
	 * declaration and its entry in the messages resource are the two places to touch when adding a
	 * text.
	 */
	public static String dialog_session_expired_title;
	public static String dialog_session_expired_message;
	public static String dialog_session_expired_button;
	public static String dialog_title;
	public static String dialog_agentid;
	public static String dialog_password;
	public static String dialog_pcc;
	public static String dialog_language;
	public static String dialog_newpassword;
	public static String dialog_confirmpassword;
	public static String dialog_remember;
	public static String dialog_button_ok;
	public static String dialog_button_password_ok;
	public static String dialog_button_cancel;
	public static String dialog_pcc_hint;
	public static String dialog_agentid_hint;

	//
	// Errors
	//
	public static String dialog_errors_title;
	/**
	 * Error texts mostly come in title and message pairs, so a new error dialog usually needs both
	 * fields. A few fields, such as the one for too-similar passwords, stand alone with no title.
	 */
	public static String dialog_errors_invalid_agentid_title;
	public static String dialog_errors_invalid_agentid_message;
	public static String dialog_errors_invalid_password_title;
	public static String dialog_errors_invalid_password_message;
	public static String dialog_errors_invalid_pcc_title;
	public static String dialog_errors_invalid_pcc_message;
	public static String dialog_errors_error_credentials_title;
	public static String dialog_errors_error_credentials_message;
	public static String dialog_errors_error_id_pcc_title;
	public static String dialog_errors_error_id_pcc_message;
	public static String dialog_errors_error_communication_title;
	public static String dialog_errors_error_communication_message;
	public static String dialog_errors_error_notauth_title;
	public static String dialog_errors_error_notauth_message;
	public static String dialog_errors_new_passresp_failed_toosimilar;
	public static String dialog_errors_newpass_match_title;
	public static String dialog_errors_newpass_match_message;
	public static String password_reset_only_2_questions_error;

	/**
	 * Stray single fields like this one sit between the groups. Order in the class does not
	 * matter; only the field name links a field to its text.
	 */
	public static String dialog_switch;

	public static String pmt_dialog_title;
	public static String pmt_wrong_password;
	public static String dialog_errors_error_password_message;

	public static String dialog_forgot_my_password;

	public static String dialog_conn_settings_changed_warning;
	public static String resign_in_label_text;
	public static String password_reset_contact_create_message;
	public static String password_reset_contact_create_title;

	public static String password_reset_too_many_times;

	public static String password_setup_error;

	// Languages
	public static String general_language_de;
	/**
	 * Fields that differ only by a suffix, such as general_language_zh and general_language_zh_TW,
	 * are separate fields with separate texts.
	 */
	public static String general_language_es;
	public static String general_language_fr;
	public static String general_language_en;
	public static String general_language_it;
	public static String general_language_ja;
	public static String general_language_pt;
	public static String general_language_ru;
	public static String general_language_zh;
	public static String general_language_zh_TW;

	public static String dialog_errors_password_expired_title;
	public static String dialog_errors_password_expired_message;

	/**
	 * The pmt_ prefixed fields form their own group, apart from the dialog_ fields, together with
	 * pmt_dialog_title and pmt_wrong_password above.
	 */
	public static String pmt_error_wrong_length;
	public static String pmt_error_non_alphanumeric_present;
	public static String pmt_error_none_alpha_or_none_numeric;
	public static String pmt_error_three_repeated;

	public static String pmt_error_new_not_equals_confirm;
	public static String pmt_error_old_equals_new;
	public static String pmt_error_change_password;

	/**
	 * These continue the dialog_errors_new_passresp_failed_ prefix begun near the top of the error
	 * group. The last one puts camel case into its suffix, so any reference must match that
	 * spelling exactly.
	 */
	public static String dialog_errors_new_passresp_failed_alreadyused;
	public static String dialog_errors_new_passresp_failed_invalidold;
	public static String dialog_errors_new_passresp_failed_contresvd;
	public static String dialog_errors_new_passresp_failed_passlockout;
	public static String dialog_errors_new_passresp_failed_unknownuser;
	public static String dialog_errors_new_passresp_failed_contqorz;
	public static String dialog_errors_new_passresp_failed_temporaryPasswordExpired;

	public static String dialog_errors_default_message;

	public static String adjust_proxy_settings;

	public static String label_mfa;
	public static String dialog_errors_mfa_error_title;
	public static String dialog_errors_missing_mfa_token_message;
	public static String dialog_errors_mfa_invalid_opt_message;
	public static String dialog_errors_mfa_token_expired_message;

	public static String dialog_errors_error_slap_fallback_message;
	public static String dialog_errors_error_slap_fallback_title;

	/*
	 * (non-Javadoc) Static initialiser to ensure the translations are loaded
	 * when this translation string class is loaded.
	 */
	static {
		// Runs once, when the class is first initialized, and receives the base name "messages"
		// and this class object. Fields read before it runs could only be seen from inside this
		// class.
		initializeMessages(MESSAGES_FILE_NAME, Messages.class);
	}

	/*
	 * (non-Javadoc) Private constructor to prevent instantiation.
	 */
	private Messages() {
	}
}
