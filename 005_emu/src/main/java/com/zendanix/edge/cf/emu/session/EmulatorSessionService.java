/*
 * Returns the current session's AthID for emulator session requests, but only when a work area
 * with a PCC is in use. The session and work-area services come from the setters or, whenever
 * still null when process runs, from the Activator's service references, and are then kept in the
 * fields. A missing work-area service, work area or PCC, and a HostException from the session
 * service, are all reported with the same host-formatted NOT_SIGNED_IN error and ERROR status.
 */
package com.zendanix.edge.cf.emu.session;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.emu.data.requests.EmulatorSessionRequest;
import com.zendanix.edge.cf.emu.data.responses.EmulatorSessionResponse;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaBasicService;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaService;
import com.zendanix.edge.platform.core.common.basic.workarea.WorkAreaData;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.sso.ISessionService;

import java.util.Optional;

public class EmulatorSessionService implements IService {

    /**
     * Host error code passed to the host formatter on both failure paths.
     */
    private static final int NOT_SIGNED_IN = 6;

    private ISessionService sessionService;
    private IWorkAreaService areaService;

    @Override
    public void process(IServiceContext context) {
        if (sessionService == null) {
            sessionService = (ISessionService) Activator.getDefault().getServiceReference(ISessionService.class);
        }
        if (areaService == null) {
            areaService = (IWorkAreaService) Activator.getDefault().getServiceReference(IWorkAreaService.class);
        }

        ContextStatusAdvisor advisor = new ContextStatusAdvisor(context, EmulatorSessionService.class);

        if (isSignedIn()) {
            IRequest request = context.getRequest();
            // When signed in but the request is some other type, no response, error or status is
            // set.
            if (request instanceof EmulatorSessionRequest) {
                try {
                    EmulatorSessionResponse response = new EmulatorSessionResponse(sessionService.getAthID());
                    advisor.success(response);
                    context.setStatus(ServiceStatus.SUCCESS);
                } catch (HostException e) {
                    advisor.error(ErrorCodeFormatterFactory.getHostInstance().format(NOT_SIGNED_IN));
                    context.setStatus(ServiceStatus.ERROR);
                }
            }
        } else {
            advisor.error(ErrorCodeFormatterFactory.getHostInstance().format(NOT_SIGNED_IN));
            context.setStatus(ServiceStatus.ERROR);
        }
    }

    /**
     * True only when the work-area service exists, returns a work area in use, and that work
     * area's PCC is non-null; a null anywhere along the chain gives false.
     */
    private boolean isSignedIn() {
        return Optional.ofNullable(areaService)
            .map(IWorkAreaBasicService::getWorkAreaInUse)
            .map(WorkAreaData::getPcc)
            .isPresent();
    }

    public void setSessionService(ISessionService sessionService) {
        this.sessionService = sessionService;
    }

    public void setAreaService(IWorkAreaService areaService) {
        this.areaService = areaService;
    }
}
