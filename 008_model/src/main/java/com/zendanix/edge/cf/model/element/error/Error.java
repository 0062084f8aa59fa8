package com.zendanix.edge.cf.model.element.error;

import com.zendanix.edge.cf.model.IError;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Arrays;

/**
 * Implementation of error object.
 */
public class Error implements IError {
	
	private String code;
	private String[] parameters;
	private String type;
	/**
	 * Excluded from XStream serialization, so a deserialized instance has no resource class and
	 * cannot resolve its description.
	 */
	@XStreamOmitField
	private Class resourceClass;
	
	/**
	 * @param code - code of the error.
	 * @param resourceClass - class whose class loader is used to find the error descriptions.
	 */
	public Error(String code, Class resourceClass) {
		// Parameters stay null; the message text is bound without arguments.
		this(code, null, resourceClass);
	}
	
	/**
	 * @param code - code of the error.
	 * @param parameters - error parameters.
	 * @param resourceClass - class whose class loader is used to find the error descriptions.
	 */
	public Error(String code, String[] parameters, Class resourceClass) {
		this.code = code;
		this.parameters = parameters;
		this.resourceClass = resourceClass;
	}
	
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getType() {
		return this.type;
	}
	
	@Override
	public String getDescription() {
		ClassLoader loader = resourceClass.getClassLoader();
		// The code always prefixes the text, so a missing description yields "CODE: !CODE!".
		return code + ": " + ErrorMessage.getInstance(loader).getMessage(code, parameters);
	}

	@Override
	public IError clone() {
		// The parameters array is shared with the copy, not duplicated; type has no constructor
		// argument and is copied separately.
		Error result = new Error(code, parameters, resourceClass);
		result.setType(type);
		return result;
	}

	/**
	 * @return the parameters
	 */
	public String[] getParameters() {
		return parameters;
	}
	
	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Error [code=" + code + ", parameters="
				+ Arrays.toString(parameters) + ", type=" + type
				+ ", resourceClass=" + resourceClass + "]";
	}
}
