/*
 * Binds the generic service client base to the SHOW_IN_EMU descriptor for emulator command
 * requests and responses.
 */
package com.zendanix.edge.cf.emu.external;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.responses.EmulatorCommandResponse;
import com.zendanix.edge.cf.model.IServiceDescriptor;

/**
 * The client that allows to execute commands to external plugins without creating any dependencies. 
 */
public class ShowInEmuServiceClient extends AbstractServiceClient<EmulatorCommandRequest, EmulatorCommandResponse> {

    public ShowInEmuServiceClient(ISRWCommunication communication) {
        super(communication);
    }

    /**
     * Uses the same request and response types as ExecuteInEmuServiceClient, so EmulatorProxy
     * tells the two apart by descriptor name and, for this one, calls sendToEmulator with the
     * command and its isCommand flag.
     */
    @Override
    protected IServiceDescriptor getServiceDescriptor() {
        return EmulatorService.SHOW_IN_EMU;
    }

}
