/*
 * Handles SDSCommand requests. It checks three command fields, renders the command text, encodes
 * it with the host converter and sends it over the shared host session with the requestor id, the
 * request's lock id and the Activator's host timeout. The decoded reply comes back as an
 * SDSResponse through the context advisor. Missing fields give code 202, a wrong request type
 * gives 201, and a failed send gives 200, which is also logged.
 */
package com.zendanix.edge.cf.host.sds.service;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.common.utilities.HostCharactersConverter;
import com.zendanix.edge.cf.common.utilities.ICharacterConverter;
import com.zendanix.edge.cf.host.internal.Activator;
import com.zendanix.edge.cf.host.sds.data.SDSCommand;
import com.zendanix.edge.cf.host.sds.data.SDSResponse;
import com.zendanix.edge.cf.host.service.external.AbstractLockUnlockService;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

/**
 * The implementation of the service acquiring SDS from the host. The implementation
 * uses a locking service facilitating a serialization mechanism. The connector
 * uses an {@link ISharedSession} proxy for direct communication with the
 * mainframe.
 */
public class SDSConnector extends AbstractLockUnlockService {

    private ISharedSession sharedSessionService;
    private ILoggerService logger;

    /**
     * Applied on top of the SDS converter already used in SDSCommand.getTextCommand; it encodes
     * the outgoing text and decodes the reply.
     */
    private static final ICharacterConverter HOST_CONVERTER =
            new HostCharactersConverter();

    public SDSConnector() {
        this((ISharedSession)Activator.getDefault().
                getServiceReference(ISharedSession.class));
    }
    
    public SDSConnector(ISharedSession sharedSessionService) {
        this.sharedSessionService = sharedSessionService;
        // The logger always comes from the Activator, even when the session is injected.
        this.logger = (ILoggerService)Activator.getDefault().
                getServiceReference(ILoggerService.class);
    }
    
    @Override
    public void perform(IServiceContext context) {
        IRequest request = context.getRequest();
        ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context,
                SDSConnector.class);
        
        if (request instanceof SDSCommand) {
            SDSCommand sdscmd = (SDSCommand) ctxAdvisor.getContext().getRequest();
            
            // An incomplete command is rejected with code 202 before any text is built, and it is
            // not logged.
            if (!isSDSCommandValid(sdscmd)) {
                String errorCode = ErrorCodeFormatterFactory.getHostInstance().format(
                        202);
                ctxAdvisor.error(errorCode);
                return;
            }
            String cmd = sdscmd.getTextCommand();

            try {
                // Any exception from the send, not just HostException, becomes code 200 carrying
                // its message.
                sendToSDS(ctxAdvisor, cmd, sdscmd.getLockId());
            } catch (Exception e) {
                String[] parameters = { e.getMessage() };
                String errorCode = ErrorCodeFormatterFactory.getHostInstance()
                        .format(200);
                IError err = ctxAdvisor.error(errorCode, parameters);
                
                logger.warning(err.getDescription(), e);
            }
        } else {
            // Fully qualified class names are reported here, unlike the simple names in
            // LockService.
            String expectedClass = SDSCommand.class.getName();
            String foundClass = context.getRequest().getClass().getName();

            String[] parameters = { expectedClass, foundClass };
            String errorCode = ErrorCodeFormatterFactory.getHostInstance().format(
                    201);
            IError err = ctxAdvisor.error(errorCode, parameters);

            logger.warning(err.getDescription());
        }
    }
    
    /**
     * True only when action code, application id and subset id are all non-null; empty strings
     * pass, and the download action is not checked.
     */
    private boolean isSDSCommandValid(SDSCommand cmd) {
        if (cmd.getActionCode() != null && cmd.getApplicationId() != null &&
                cmd.getSubsetId() != null) {
            return true;
        } else {
            return false;
        }

    }

    private void sendToSDS(ContextStatusAdvisor ctxAdvisor, String cmd,
            Long lockId) throws HostException {

        // The lock id travels boxed as a Long alongside the requestor id, so the session can tie
        // the exchange to the held lock.
        String response = sharedSessionService.sendReceiveSDS(
                HOST_CONVERTER.encode(cmd), ctxAdvisor.getContext()
                        .getRequestorId(), lockId, Activator.getDefault()
                        .getHostTimeout());

        // Success is reported only once the reply has been received and decoded.
        ctxAdvisor.success(new SDSResponse(HOST_CONVERTER.decode(response)));
    }
}
