/*
 * Read-only, cloneable event: source, id, time, phase, service context, payload and auth key.
 */
package com.zendanix.edge.cf.model;

import java.util.Date;

public interface IEvent extends IClone<IEvent> {
	String getSource();

	String getId();

	Date getTime();

	EventState getState();

	IServiceContext getContext();
	
	Object getData();
	
	String getAuthKey();

}
