/*
 * Exposes a browser function named showInEmu that turns JavaScript arguments into an
 * EmulatorCommandRequest and sends it through a ShowInEmuServiceClient built on the given
 * communication channel. getClient and createRequest are the two hooks it supplies to
 * AbstractServiceClientFunction.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.responses.EmulatorCommandResponse;
import com.zendanix.edge.cf.emu.external.ShowInEmuServiceClient;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

public class ShowInEmuServiceClientFunction extends
        AbstractServiceClientFunction<EmulatorCommandRequest, EmulatorCommandResponse> {

    public ShowInEmuServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("showInEmu", browser, workbenchPart);
	}

    @Override
    protected AbstractServiceClient<EmulatorCommandRequest, EmulatorCommandResponse> getClient(
            ISRWCommunication communication) {
        return (AbstractServiceClient) new ShowInEmuServiceClient(communication);
    }

	@Override
	protected EmulatorCommandRequest createRequest(Object[] args) {
		// With an empty argument array the request stays null.
		EmulatorCommandRequest req = null;
		if (args.length > 0) {
			EmulatorCommand ec = new EmulatorCommand(args[0].toString());
			if (args.length > 1) {
				// The second argument must be a Boolean: another type throws ClassCastException,
				// and null fails on unboxing. For ["x", true], the command built from "x" alone is
				// replaced by one with isCommand true and both further flags fixed at true.
				boolean isCommand =  (Boolean) args[1];				
				ec  = new EmulatorCommand(args[0].toString(), isCommand, true, true);
			}
			req = new EmulatorCommandRequest(ec);
		}
		return req;
	}    
}
