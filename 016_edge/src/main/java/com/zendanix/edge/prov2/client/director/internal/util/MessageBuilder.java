/*
 * Fills the {profile} placeholder of a message template with a profile name, either as given or in
 * display form, where each underscore becomes a slash, e.g. a_b becomes a/b.
 */
package com.zendanix.edge.prov2.client.director.internal.util;

public class MessageBuilder {
	private String messageTemplate;
	private String profileName;

	public MessageBuilder(String messageTemplate, String profileName) {
		this.messageTemplate = messageTemplate;
		this.profileName = profileName;
	}

	public String getMessageDisplayForm() {
		return messageTemplate.replace("{profile}", getDisplayForm(profileName));
	}
	
	public String getMessage() {
		return messageTemplate.replace("{profile}", profileName);
	}
	
	private String getDisplayForm(String profileName) {
		return profileName.replace("_", "/");		
	}
}
