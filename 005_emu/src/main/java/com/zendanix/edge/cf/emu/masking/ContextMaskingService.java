/*
 * Masks sensitive text in emulator requests in place. For command requests it rewrites both the
 * context's action code and the request's command. For markup requests it does the same only when
 * the markup command is non-null, and any other request type is left untouched. Both values pass
 * through the same SensitiveDataFilter call, and maskPasswords decides whether passwords are
 * masked too.
 */
package com.zendanix.edge.cf.emu.masking;

import com.zendanix.edge.cf.core.masking.IContextMaskingService;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.requests.EmulatorMarkupRequest;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.platform.core.common.security.SensitiveDataFilter;

public class ContextMaskingService implements IContextMaskingService {
    @Override
    public void performContextCommandMasking(IServiceContext context, boolean maskPasswords) {

        IRequest req = context.getRequest();
        if (req instanceof EmulatorCommandRequest) {
            // The cast assumes the context is a ServiceContext; any other IServiceContext
            // implementation throws ClassCastException here.
            ServiceContext ctx = (ServiceContext) context;
            String actionCode = ctx.getActionCode();

            String maskedActionCode = maskCommand(actionCode, maskPasswords);

            ctx.setActionCode(maskedActionCode);

            EmulatorCommandRequest commandReq = (EmulatorCommandRequest) req;
            String command = commandReq.getEmulatorCommand().getCommand();

            String maskedCommand = maskCommand(command, maskPasswords);

            commandReq.getEmulatorCommand().setCommand(maskedCommand);
        } else if (req instanceof EmulatorMarkupRequest) {
            EmulatorMarkupRequest markupReq = (EmulatorMarkupRequest) req;
            String command = markupReq.getEmulatorCommand();
            // A null markup command skips masking entirely, including the action code.
            if (command != null) {
                String maskedCommand = maskCommand(command, maskPasswords);
                markupReq.setEmulatorCommand(maskedCommand);

                ServiceContext ctx = (ServiceContext) context;
                String actionCode = ctx.getActionCode();

                String maskedActionCode = maskCommand(actionCode, maskPasswords);
                ctx.setActionCode(maskedActionCode);
            }
        }
    }

    /**
     * Boxes the primitive flag into a Boolean for filterText and always passes CHECKSUM_MODE with
     * a fixed true third argument.
     */
    private String maskCommand(String command, Boolean maskPassword) {
        return SensitiveDataFilter.filterText(command, SensitiveDataFilter.CHECKSUM_MODE, Boolean.valueOf(true), maskPassword);
    }
}
