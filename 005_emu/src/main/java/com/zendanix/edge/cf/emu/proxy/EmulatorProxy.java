/*
 * Passes an emulator command request to the emulator access provider inherited from
 * EmulatorAccessService. The context name picks the target: SHOW_IN_EMU sends the command with its
 * isCommand flag through sendToEmulator, and EXEC_SHOW_IN_EMU sends it through sendToSabre with
 * its show-command and show-response flags. Any other request type adds an EMU001 error and sets
 * ERROR status.
 */
package com.zendanix.edge.cf.emu.proxy;

import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.external.EmulatorService;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;

public class EmulatorProxy extends EmulatorAccessService implements IService {

    @Override
    public void process(IServiceContext context) {

        // get request
        IRequest request = context.getRequest();
        if (request instanceof EmulatorCommandRequest) {
            // get command info
            EmulatorCommandRequest commandRequest = (EmulatorCommandRequest) request;
            EmulatorCommand emulatorCommand = commandRequest.getEmulatorCommand();
            String command = emulatorCommand.getCommand();

            // The match is on the context name, which must be non-null; a name that matches
            // neither descriptor sends nothing but still ends in SUCCESS.
            if (context.getContextName().equals(EmulatorService.SHOW_IN_EMU.getName())) {
                boolean isCommand = emulatorCommand.isCommand();
                // send request
                emulatorAccessProvider.sendToEmulator(command, isCommand);
            } else if (context.getContextName().equals(EmulatorService.EXEC_SHOW_IN_EMU.getName())) {
                boolean showCommand = emulatorCommand.isShowCommand();
                boolean showResponse = emulatorCommand.isShowResponse();
                // Null or empty commands are skipped in this branch only, and the status is still
                // set to SUCCESS.
                if ((command != null) && !command.isEmpty()) {
                    emulatorAccessProvider.sendToSabre(command, showCommand, showResponse);
                }
            }

            // populate output
            context.setStatus(ServiceStatus.SUCCESS);
        } else {
            IError error = createIncorrectClassError(request.getClass(), EmulatorCommandRequest.class);
            context.addError(error);
            context.setStatus(ServiceStatus.ERROR);
        }
    }

    /**
     * Builds an EMU001 error whose parameters are, in order, the fully qualified names of
     * EmulatorProxy, EmulatorCommandRequest and the request's actual class.
     */
    private IError createIncorrectClassError(Class<?> found, Class<?> expected) {
        String sourceClass = EmulatorProxy.class.getName();
        String expectedClas = expected.getName();
        String foundClass = found.getName();

        String[] params = { sourceClass, expectedClas, foundClass };
        com.zendanix.edge.cf.model.element.error.Error error = new com.zendanix.edge.cf.model.element.error.Error("EMU001",
                params, EmulatorProxy.class);
        return error;
    }
}
