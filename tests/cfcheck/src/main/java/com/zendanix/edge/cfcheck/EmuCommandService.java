/*
 * process puts the runtime class's simple name into a GreetingResponse and marks the context
 * SUCCESS, so a subclass answers with its own name, for example SecondEmuCommandService.
 */
package com.zendanix.edge.cfcheck;

import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.redapp.example.hello.GreetingResponse;

/**
 * EMU_COMMAND service of the check's red app: answers with its own class name, so the check sees
 * which red app's service the conflict resolution chose.
 */
public class EmuCommandService implements IService {

	@Override
	public void process(IServiceContext context) {
		((ServiceContext) context).setResponse(new GreetingResponse(getClass().getSimpleName()));
		context.setStatus(ServiceStatus.SUCCESS);
	}
}
