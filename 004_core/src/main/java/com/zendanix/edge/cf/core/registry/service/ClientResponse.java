package com.zendanix.edge.cf.core.registry.service;

import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IResponse;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents the response of a service client sending a payload where
 * the payload = the actual response sent from the service.
 * Contains the utility methods used to find out whether the communication was successful or not.
 *
 * @param <T> the response payload type
 */
public class ClientResponse<T extends IResponse> {
	private T payload;
	private boolean success;
	private Collection<IError> errors;
	
	public ClientResponse(T payload,Collection<IError> errors){
		this.payload = payload;
		this.errors = errors;
		// Success is fixed here: a null or empty error collection counts as success. The payload
		// is kept even when errors are present.
		this.success = this.errors == null || this.errors.isEmpty();
	}
	
	/**
	 * Has no errors, so the response always reports success.
	 */
	public ClientResponse(T reponse){
		this(reponse,null);
	}
	
	public boolean isSuccess(){
		return success;
	}
	
	public T getPayload(){
		return payload;
	}
	
	public Collection<IError> getErrors(){
		// Returns a read-only view, or null when built without errors.
		return errors != null ? Collections.unmodifiableCollection(errors):null;
	}

	@Override
	public String toString() {
		return "ClientResponse [payload=" + payload + ", success=" + success
				+ ", errors=" + errors + "]";
	}
	
	
}
