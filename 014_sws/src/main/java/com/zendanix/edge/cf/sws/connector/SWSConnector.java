/*
 * Runs one SWS call for a ServiceContext and reports the outcome through a ContextStatusAdvisor.
 * It checks, in order, for a work area with an AAA PCC, for an SWSRequest, for an action and for a
 * payload. It then sends the payload through the host character converter's encode, the USG
 * service and decode, and wraps the result in an SWSResponse. Each failure maps to one of seven
 * formatted error codes. The public constructor takes its USG and config services from Activator;
 * the package-private one receives them as arguments.
 */
package com.zendanix.edge.cf.sws.connector;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.common.utilities.HostCharactersConverter;
import com.zendanix.edge.cf.common.utilities.ICharacterConverter;
import com.zendanix.edge.cf.host.service.external.AbstractLockUnlockService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.sws.Activator;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.data.SWSResponse;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaService;
import com.zendanix.edge.platform.core.common.basic.workarea.WorkAreaData;
import com.zendanix.edge.platform.core.common.utils.XmlUtils;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.usg.IUsgService;
import com.zendanix.edge.platform.optional.usg.USGServiceException;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;

public class SWSConnector extends AbstractLockUnlockService {

	private static final String INVALID_OR_EXPIRED_BINARY_SECURITY_TOKEN = "Invalid or Expired binary security token";
    private static ErrorCodeFormatter errorCodeFormatter = ErrorCodeFormatterFactory.getSWSInstance();

    /**
     * Formatted once per instance from the SWS formatter; perform uses 6 for a missing work area
     * or token rejection, 5 for no action, 4 for no payload, 3 for a null response, 2 for a wrong
     * request type, 7 for a timeout and 1 for any other failure.
     */
    private final String ERROR_CODE_1 = errorCodeFormatter.format(1);
    private final String ERROR_CODE_2 = errorCodeFormatter.format(2);
    private final String ERROR_CODE_3 = errorCodeFormatter.format(3);
    private final String ERROR_CODE_4 = errorCodeFormatter.format(4);
    private final String ERROR_CODE_5 = errorCodeFormatter.format(5);
    private final String ERROR_CODE_6 = errorCodeFormatter.format(6);
    private final String ERROR_CODE_7 = errorCodeFormatter.format(7);

	private ILoggerService logger;
	private IUsgService usgService;
    private IConfigService configService;
    private IWorkAreaService workAreaService;
    private ICharacterConverter HOST_CONVERTER = new HostCharactersConverter();
    
    /**
     * Config key read once in each constructor; if it is missing, getGlobalProperty returns null
     * and that null is what send receives.
     */
    static final String RED_APP_ID = "redAppApplicationID";
    private String redAppId;

	public SWSConnector() {
		logger = Activator.getInstance().getLoggerService();
		usgService = Activator.getInstance().getUSGService();
        configService = (IConfigService) Activator.getInstance().getServiceReference(IConfigService.class);
        redAppId = getGlobalProperty(RED_APP_ID);
	}
	
	SWSConnector(IUsgService usgService, IConfigService configService) {
        logger = Activator.getInstance().getLoggerService();
        this.usgService = usgService;
        this.configService = configService;
        redAppId = getGlobalProperty(RED_APP_ID);
	}

	@Override
	public void perform(IServiceContext context) {
		
		// Contexts that are not ServiceContext get no status at all.
		if (context instanceof ServiceContext) {

		    // Looked up on the first perform unless setWorkAreaService ran first; if it is still
		    // null, the work-area check below is skipped entirely.
		    if(workAreaService == null)
		        workAreaService = (IWorkAreaService) Activator.getInstance().getServiceReference(IWorkAreaService.class);

			ServiceContext serviceContext = (ServiceContext) context;
			ContextStatusAdvisor advisor = new ContextStatusAdvisor(serviceContext, SWSConnector.class);

            if (workAreaService != null) {
                WorkAreaData workAreaData = workAreaService.getWorkAreaInUse();
                if (workAreaData == null || workAreaData.getAaaPcc() == null) {
                    advisor.error(ERROR_CODE_6);
                    return;
                }
            }
            
			if (context.getRequest() instanceof SWSRequest) {
				SWSRequest request = (SWSRequest) context.getRequest(); 
				Document doc = request.getPayload();
				String action = request.getAction();
				// The action is checked before the payload, so a request lacking both reports code
				// 5.
				if (action == null) {
					advisor.error(ERROR_CODE_5);
					return;
				}
				if (doc == null) {
					advisor.error(ERROR_CODE_4);
					return;
				}

				try {
				    // The DOM is turned into text only so the converter can encode it, then parsed
				    // back into a Document for the USG send.
				    String reqXml = XmlUtils.convertDocumentToString(doc);
                    reqXml = HOST_CONVERTER.encode(reqXml);
                    doc = XmlUtils.convertStringToDocument(reqXml);
                    Document response = usgService.send(action, doc, request.isPayloadAsBody(), redAppId);
					if (response != null) {
					    // The response takes the reverse route: it is serialised, decoded and
					    // parsed back before it is wrapped.
					    String respXml = XmlUtils.convertDocumentToString(response);
					    respXml = HOST_CONVERTER.decode(respXml);
					    response = XmlUtils.convertStringToDocument(respXml);
					    SWSResponse swsResponse = new SWSResponse();
						swsResponse.setResponse(response);
						advisor.success(swsResponse);
					} else {
						advisor.error(ERROR_CODE_3);
						logger.warning(ERROR_CODE_3 + " occured");
					}
				} catch (USGServiceException e) {
					// The ERROR status is set here in addition to the advisor's error call below.
					serviceContext.setStatus(ServiceStatus.ERROR);
					// Timeouts are detected on the deepest cause; for example a
					// USGServiceException wrapping an IOException that wraps a
					// SocketTimeoutException yields code 7.
					Throwable rootCause = getRootExceptionCause(e);
					if (rootCause instanceof SocketTimeoutException) {
						advisor.error(ERROR_CODE_7);
					} else if (e.getMessage().startsWith(INVALID_OR_EXPIRED_BINARY_SECURITY_TOKEN)) {
                        advisor.error(ERROR_CODE_6);
					} else {
						advisor.error(ERROR_CODE_1, new String[] { e.getMessage() });
					}
				} catch (Exception e) {
					advisor.error(ERROR_CODE_1, new String[] { e.getMessage() });
				}
				
			} else {
				advisor.error(ERROR_CODE_2);
				logger.warning("SWS002 occured");
			}
		}
	}

    protected void setWorkAreaService(IWorkAreaService workAreaService) {
        this.workAreaService = workAreaService;
    }

    /**
     * Follows getCause recursively until it finds a throwable with no cause; an exception without
     * a cause returns itself.
     */
    private Throwable getRootExceptionCause(Throwable throwable) {
        Throwable cause = throwable.getCause();

        if (cause != null) {
            return getRootExceptionCause(cause);
        } else {
            return throwable;
        }
    }

    /**
     * A missing key is logged as a warning and yields null instead of an exception.
     */
    private String getGlobalProperty(String id) {
        try {
            return configService.getGlobalProperty(id);
        } catch (ConfigKeyNotFoundException exc) {
            logger.warning("Couldn't retrieve property.", exc);
            return null;
        }
    }

}
