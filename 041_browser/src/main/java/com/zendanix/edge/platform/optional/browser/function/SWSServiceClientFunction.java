/*
 * Sends a web-service call from the page. The first argument is parsed into an XML document and
 * used as the payload, and the second is the action. An optional third numeric argument is passed
 * to the SWSRequest constructor.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.data.SWSResponse;
import com.zendanix.edge.cf.sws.external.SWSServiceClient;
import com.zendanix.edge.platform.core.serialization.ISerializationService;
import com.zendanix.edge.platform.optional.browser.internal.Activator;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "sws": (xml, action[, lockId]) calls a web service.
 */
public class SWSServiceClientFunction extends AbstractServiceClientFunction<SWSRequest, SWSResponse> {

	public SWSServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("sws", browser, workbenchPart);
	}

	/**
	 * The answer's document is written as its XML text (SWSResponse's converter), as SrwApi does.
	 */
	@Override
	public Object function(Object[] arguments) {
		((ISerializationService) Activator.getDefault().getServiceReference(ISerializationService.class))
				.processAnnotation(SWSResponse.class);
		// processAnnotation runs on every call, before the base builds, sends and serializes. This
		// way SWSResponse's annotations are already registered when serialize runs.
		return super.function(arguments);
	}

	@Override
	protected AbstractServiceClient<SWSRequest, SWSResponse> getClient(ISRWCommunication communication) {
		return new SWSServiceClient(communication);
	}

	@Override
	protected SWSRequest createRequest(Object[] args) {
		// Checked before anything is parsed or sent. Fewer than two arguments, or a null in either
		// place, throws FunctionException with this one message.
		if (args.length < 2 || args[0] == null || args[1] == null) {
			throw new FunctionException("Neither 'XML' nor 'Action' parameter can be null.");
		}
		//js sends all digits in double
		SWSRequest request = args.length > 2 ? new SWSRequest(((Double) args[2]).longValue()) : new SWSRequest();
		// The XML text is parsed here by RegistryHelper, so the payload is a document and not the
		// raw string.
		request.setPayload(RegistryHelper.getXmlDocument(args[0].toString()));
		// toString means an action that is not a string is sent in its text form.
		request.setAction(args[1].toString());
		return request;
	}
}
