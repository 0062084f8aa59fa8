/*
 * Exposes a browser function named sso that builds an SsoRequest from JavaScript arguments and
 * sends it through an SsoServiceClient. createRequest dispatches on the argument count. One
 * argument gives a plain request. Two give a request that also carries a string parameter map,
 * which arrayToMap decodes.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.sso.client.SsoServiceClient;
import com.zendanix.edge.cf.sso.data.SsoRequest;
import com.zendanix.edge.cf.sso.data.SsoResponse;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

public class SsoServiceClientFunction
		extends
		AbstractServiceClientFunction<SsoRequest, SsoResponse> {

	public SsoServiceClientFunction(Browser browser,
			WorkbenchPart workbenchPart) {
		super("sso", browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<SsoRequest, SsoResponse> getClient(
			ISRWCommunication communication) {
		return (AbstractServiceClient) new SsoServiceClient(communication);
	}

	@Override
	protected SsoRequest createRequest(Object[] args) {
		SsoRequest req = null;
		switch (args.length) {
		case 1:
			req = processOneArg(args);
			break;
		case 2:
			req = processTwoArgs(args);
			break;
		// Zero, or more than two, arguments are rejected before any request is built.
		default:
			throw new IllegalArgumentException(
					"incorrect number of arguments: require 1 or 2");
		}
		return req;
	}

	private SsoRequest processOneArg(Object[] args) {
		return new SsoRequest(args[0].toString());
	}

	private SsoRequest processTwoArgs(Object[] args) {
		// The second argument must itself be an array; a string, a number or null is refused.
		if (args[1] instanceof Object[]) {
			Map<String, String> params = arrayToMap(args);
			return new SsoRequest(args[0].toString(), params);
		} else {
			throw new FunctionException(
					"incorrect second argument: require array of 2 args array");
		}
	}

	private Map<String, String> arrayToMap(Object[] args) {
		Map<String, String> params = new HashMap<String, String>();

		Object[] arr = (Object[]) args[1];
		for (Object obj : arr) {
			// Each element must be a two-element array read as key then value, so [["a", "x"],
			// ["b", "y"]] yields {a=x, b=y}. A later duplicate key overwrites an earlier one, and
			// a single malformed pair fails the whole call.
			if (obj instanceof Object[] && ((Object[]) obj).length == 2) {
				Object[] pair = (Object[]) obj;
				params.put(pair[0].toString(), pair[1].toString());
			} else {
				throw new FunctionException(
						"incorrect second argument: require array of 2 args array");
			}
		}
		return params;
	}
}
