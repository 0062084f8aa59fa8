/*
 * Sends the text of a host command through the shared session and collects every reply the session
 * returns into one AggregatedHostResponse. The base class process method calls perform. perform
 * checks that the request is a HostCommand. sendToHost encodes the text with the host converter
 * and then the SDS converter, and sends it with the requestor id, the lock id and the activator's
 * host timeout. It then masks and decodes each reply. The outcome, a success or an error, is
 * recorded on the service context through ContextStatusAdvisor, and errors are also logged as
 * warnings.
 */
package com.zendanix.edge.cf.host.service;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.common.utilities.HostCharactersConverter;
import com.zendanix.edge.cf.common.utilities.ICharacterConverter;
import com.zendanix.edge.cf.common.utilities.SdsCharactersConverter;
import com.zendanix.edge.cf.host.data.AggregatedHostResponse;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.host.internal.Activator;
import com.zendanix.edge.cf.host.service.external.AbstractLockUnlockService;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.platform.core.common.security.SensitiveDataFilter;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.List;

/*
 * This service connects with host through session and returns all host responses as a list of strings.
 */
public class AggregatedResponseHostConnector extends AbstractLockUnlockService
{

    private static final ILoggerService LOGGER = (ILoggerService)
            Activator.getDefault().getServiceReference(ILoggerService.class);

    private ISharedSession sharedSessionApi;

    /**
     * Index given to the host error code formatter when the host exchange throws.
     */
    private static final int ERROR_CODE_0 = 0;
    /**
     * Index given to the host error code formatter when the request is not a HostCommand.
     */
    private static final int ERROR_CODE_1 = 1;

    /**
     * Applied innermost when encoding and outermost when decoding, so decoding undoes the two
     * encodings in reverse order.
     */
    private ICharacterConverter hostConverter;

    private ICharacterConverter sdsConverter;

    public AggregatedResponseHostConnector()
    {
        // If the activator's registry yields null for the session, check rejects it with
        // IllegalArgumentException.
        this((ISharedSession)Activator.getDefault().getServiceReference(ISharedSession.class));
    }

    public AggregatedResponseHostConnector(ISharedSession sharedSessionApi)
    {
        // Runs before the session is used on the next lines, so a null session fails here with a
        // clear message and not with a NullPointerException.
        check(sharedSessionApi);
        this.sharedSessionApi = sharedSessionApi;
        // The session's skipSpecialCharactersConversion flag is read once, here, and fixes the
        // converter's behaviour for the life of this connector.
        this.hostConverter = new HostCharactersConverter(sharedSessionApi.skipSpecialCharactersConversion());
        this.sdsConverter = new SdsCharactersConverter();
    }

    public void perform(IServiceContext context)
    {

        ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context, AggregatedResponseHostConnector.class);

        if (context.getRequest() instanceof HostCommand)
        {

            sendToHost(ctxAdvisor);
        }
        else
        {

            // Parameters are the expected type name and the actual one, for example "HostCommand"
            // and "SDSCommand".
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
    private void sendToHost(ContextStatusAdvisor ctxAdvisor)
    {
        try
        {
            HostCommand hostCommand = (HostCommand)ctxAdvisor.getContext().getRequest();
            String encoded = sdsConverter.encode(hostConverter.encode(hostCommand.getText()));
            List<String> allResponsesTxt = sharedSessionApi.sendReceive(encoded, ctxAdvisor.getContext().getRequestorId(),
                    hostCommand.getLockId(), Activator.getDefault().getHostTimeout());
            // Each reply is replaced in place, so the response is built from the same list
            // instance that sendReceive returned.
            for (int i = 0; i < allResponsesTxt.size(); i++)
            {
                String txt = allResponsesTxt.get(i);
                // Masking uses checksum mode and runs on the raw reply, before any character
                // decoding.
                txt = SensitiveDataFilter.filterText(
                        txt, SensitiveDataFilter.CHECKSUM_MODE, true);
                txt = hostConverter.decode(sdsConverter.decode(txt));
                allResponsesTxt.set(i, txt);

            }

            AggregatedHostResponse response = new AggregatedHostResponse(allResponsesTxt);
            ctxAdvisor.success(response);
        }
        catch (Exception e)
        {
            // Any exception from encoding, the host call or decoding ends here; its message is the
            // only error parameter, and the stack trace goes to the log.
            String[] parameters = { e.getMessage() };
            IError err = ctxAdvisor.error(ErrorCodeFormatterFactory.getHostInstance().format(ERROR_CODE_0), parameters);
            LOGGER.warning(err.getDescription(), e);
        }
    }

    private void check(ISharedSession srv)
    {
        if (srv == null)
        {
            throw new IllegalArgumentException("MySabre shared session api cannot be null");
        }
    }

}
