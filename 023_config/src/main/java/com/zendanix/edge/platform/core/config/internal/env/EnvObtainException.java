package com.zendanix.edge.platform.core.config.internal.env;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionUtils;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.IExtensionProxy;

import java.util.Collection;

/**
 * Exception being thrown when the environment cannot be obtained, e.g. when
 * the number of loaded environment providers is different than 1.
 */
public class EnvObtainException extends Exception {

	private static final long serialVersionUID = 199999L;
	
	private static final String MSG_TEMPLATE = "Number of loaded environment providers: %1$s%2$s. Exactly 1 is required.";
	private String size = null;
	private String providers = "";

	/**
	 * Set collection contained number of elements different than 1 to report why
	 * exception has been thrown.
	 * 
	 * @param elements
	 */
	public EnvObtainException(Collection<? extends IExtensionProxy> elements) {
		
		// Exactly one provider is not an error, so it is rejected here. After this check, size is
		// always set and getMessage uses the template.
		if (elements.size() == 1){
			throw new IllegalArgumentException("elements collection size must be different than 1");
		}
		
		size = String.valueOf(elements.size());
		
		// Contributor names are listed only when there are several providers. With zero providers
		// the suffix stays empty, e.g. "Number of loaded environment providers: 0. Exactly 1 is
		// required."
		if(elements.size() > 1){
			providers = " (" + ExtensionUtils.concatenateContributorNames(elements) + ")";
		}
	}

	public EnvObtainException(String message) {
		super(message);
	}

	public EnvObtainException(Throwable throwable) {
		super(throwable);
	}
	
	@Override
	public String getMessage() {
		// Only the collection constructor sets size. Exceptions built from a message or a cause
		// keep the standard message.
		if (size != null){
			return String.format(MSG_TEMPLATE, size, providers);
		}
		else{
			return super.getMessage();
		}			
	}
}
