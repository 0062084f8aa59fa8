/*
 * Binds the generic service client base to the EXEC_SHOW_IN_EMU descriptor, so emulator command
 * requests sent through it get emulator command responses from that service.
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
public class ExecuteInEmuServiceClient extends AbstractServiceClient<EmulatorCommandRequest, EmulatorCommandResponse> {

    public ExecuteInEmuServiceClient(ISRWCommunication communication) {
        super(communication);
    }

    /**
     * Shares its request and response types with ShowInEmuServiceClient; EmulatorProxy sends
     * contexts named after this descriptor to sendToSabre.
     */
    @Override
    protected IServiceDescriptor getServiceDescriptor() {
        return EmulatorService.EXEC_SHOW_IN_EMU;
    }

}
