/*
 * Sends the text of a host command through the shared session and returns the decoded final reply
 * as an ExtendedHostResponse with sequence number 1. Its C1 and C2 attributes are copied from the
 * session when the session has them. The inner HostManager is handed to sendReceive. Its
 * handleRequest stores the request and resets a counter, and each handleResponse numbers one reply
 * and passes it to sendHostResponseEvent. For replies that the sensitive data filter allows, that
 * method builds a new service context holding the request and the decoded reply. It posts that
 * context to the runtime as a HOST_RESPONSE event, with the masked reply as the action code.
 */
package com.zendanix.edge.cf.host.service;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.service.ServiceContextBuilder;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.common.utilities.HostCharactersConverter;
import com.zendanix.edge.cf.common.utilities.ICharacterConverter;
import com.zendanix.edge.cf.core.event.ParametrizedEvent;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.host.data.ExtendedHostResponse;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.host.internal.Activator;
import com.zendanix.edge.cf.host.service.external.AbstractLockUnlockService;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.platform.core.common.security.SensitiveDataFilter;
import com.zendanix.edge.platform.core.host.IHostManager;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Date;

public class HostConnector extends AbstractLockUnlockService {
    /**
     * Source set on every posted response event.
     */
    private static final String HOST_SOURCE = "com.zendanix.edge.cf.host";

    /**
     * Serves both as the event id and as the name of the context built for each event.
     */
    private static final String HOST_RESPONSE = "HOST_RESPONSE";

    private static final ILoggerService LOGGER = (ILoggerService) Activator.getDefault()
            .getServiceReference(ILoggerService.class);

    private ISharedSession sharedSessionApi;

    private static final int ERROR_CODE_0 = 0;
    private static final int ERROR_CODE_1 = 1;

    private ICharacterConverter converter;

    /**
     * One instance per connector, so its stored request and counter are shared by every call made
     * through this connector.
     */
    private HostManager hm = new HostManager();

    public HostConnector() {
        this((ISharedSession) Activator.getDefault().getServiceReference(ISharedSession.class));
    }

    public HostConnector(ISharedSession sharedSessionApi) {
        check(sharedSessionApi);
        this.sharedSessionApi = sharedSessionApi;
        // The same converter encodes outgoing text and decodes both the direct reply and each
        // reply reported through HostManager.
        this.converter = new HostCharactersConverter(sharedSessionApi.skipSpecialCharactersConversion());
    }

    @Override
    public void perform(IServiceContext context) {

        ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context, HostConnector.class);

        if (context.getRequest() instanceof HostCommand) {

            sendToHost(ctxAdvisor);
        } else {

            String[] parameters = { HostCommand.class.getSimpleName(), context.getRequest().getClass().getSimpleName() };
            IError err = ctxAdvisor.error(ErrorCodeFormatterFactory.getHostInstance().format(ERROR_CODE_1), parameters);
            LOGGER.warning(err.getDescription());
        }

    }

    /**
     * Invokes call to host from context.
     *
     * @param ctxAdvisor
     */
    private void sendToHost(ContextStatusAdvisor ctxAdvisor) {
        try {
            HostCommand hostCommand = (HostCommand) ctxAdvisor.getContext().getRequest();
            // The HostManager is passed along so the session can report the request and each
            // individual reply while the single final text is returned here.
            String responseTxt = sharedSessionApi.sendReceive(
                    converter.encode(hostCommand.getText()),
                    ctxAdvisor.getContext().getRequestorId(),
                    hostCommand.getLockId(), Activator.getDefault().getHostTimeout(),
                    hm);
            ExtendedHostResponse response = new ExtendedHostResponse(converter.decode(responseTxt), 1);
            // C1 and C2 come from the session's last response attributes. With no attribute map
            // they stay unset, and a value that is not a Character makes the cast throw, which is
            // reported below with error code 0.
            if (null != sharedSessionApi.getLastResponseAttributes()) {
                response.setC1((Character) (sharedSessionApi.getLastResponseAttributes().get("C1")));
                response.setC2((Character) (sharedSessionApi.getLastResponseAttributes().get("C2")));
            }

            ctxAdvisor.success(response);
        } catch (Exception e) {
            // Any exception from the exchange or the attribute casts is recorded with its message
            // as the only parameter and logged with its stack trace.
            String[] parameters = { e.getMessage() };
            IError err = ctxAdvisor.error(ErrorCodeFormatterFactory.getHostInstance().format(ERROR_CODE_0), parameters);
            LOGGER.warning(err.getDescription(), e);
        }
    }

    private static void check(ISharedSession srv) {
        if (srv == null) {
            throw new IllegalArgumentException("MySabre shared session api cannot be null");
        }
    }

    @SuppressWarnings("unused")
    private class HostManager implements IHostManager {

        private String request;

        /**
         * Reset by handleRequest; after a reset the first reply is numbered 1, the second 2, and
         * so on.
         */
        private int responseSeqNumber = 0;

        @Override
        public void handleResponse(String response) {
            responseSeqNumber++;
            // The request passed on is the one stored by the latest handleRequest call, or null if
            // none has been made yet.
            sendHostResponseEvent(request, response, responseSeqNumber);
        }

        @Override
        public void handleRequest(String request) {
            responseSeqNumber = 0;
            this.request = request;
        }

    }

    /**
     * Looks up the runtime service on every call; because the method is protected, a subclass can
     * override where events go.
     */
    protected void postEvent(IEvent evt) {
        ((ISRWRuntime) Activator.getDefault().getServiceReference(ISRWRuntime.class)).postEvent(evt);
    }

    /**
     * The event is stamped with the activator's token, the current time and the POST state, and
     * the given command becomes its action code.
     */
    private Event prepareEmuResponseEvent(IServiceContext context, String command) {
        String token = Activator.getDefault().getToken();

        ParametrizedEvent evt = new ParametrizedEvent();
        evt.setSource(HOST_SOURCE);
        evt.setId(HOST_RESPONSE);
        evt.setState(EventState.POST);
        evt.setActionCode(command);
        evt.setAuthKey(token);
        evt.setTime(new Date());
        evt.setContext(context);

        return evt;
    }

    public void sendHostResponseEvent(String request, String response, int responseNumber) {
        // Replies that the filter does not allow are dropped without an event or a log entry.
        if (SensitiveDataFilter.shouldCommandBePropagated(response)) {
            // Only this masked copy is used as the action code, while the response object holds
            // the decoded reply text.
            String masked = SensitiveDataFilter.filterText(
                    response, SensitiveDataFilter.CHECKSUM_MODE, true);
            ExtendedHostResponse ersp = new ExtendedHostResponse(converter.decode(response), responseNumber);
            if (null != sharedSessionApi.getLastResponseAttributes()) {
                ersp.setC1((Character) (sharedSessionApi.getLastResponseAttributes().get("C1")));
                ersp.setC2((Character) (sharedSessionApi.getLastResponseAttributes().get("C2")));
            }

            // A fresh context per reply wraps the request text in a new HostCommand and the
            // numbered reply, independent of the context that started the exchange.
            IServiceContext context = ServiceContextBuilder.create().withContextName(HOST_RESPONSE)
                    .withRequest(new HostCommand(request)).withResponse(ersp).build();
            Event evt = prepareEmuResponseEvent(context, masked);

            postEvent(evt);
        }
    }
}
