package com.zendanix.edge.cf.core;

import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.core.owner.IRedAppOwner;
import com.zendanix.edge.cf.core.registry.data.ActionCode;
import com.zendanix.edge.cf.core.registry.data.Authorization;
import com.zendanix.edge.cf.core.registry.data.CFBundle;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.core.token.IAuthenticationTokenService;
import com.zendanix.edge.cf.model.IAuthorizationActionCode;
import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.platform.core.common.basic.utils.PluginUtils;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.osgi.framework.Bundle;

/**
 * The Class SRWCommunication.
 */
public class SRWCommunication implements ISRWCommunication, IRedAppOwner {

	private ISRWRuntime runtime;
	private IAuthenticationTokenService authService;
	private Bundle bundle;

	/**
	 * Instantiates a new SRW communication.
	 *
	 * @param runtime     the runtime
	 * @param authService the auth service
	 * @param bundle      the bundle
	 */
	protected SRWCommunication(ISRWRuntime runtime, IAuthenticationTokenService authService, Bundle bundle) {
		this.runtime = runtime;
		this.authService = authService;
		this.bundle = bundle;
	}

	/**
	 * Process.
	 *
	 * @param ctx the ctx
	 * @see com.zendanix.edge.cf.core.registry.service.ISRWCommunication#process(com.zendanix.edge.cf.model.element.ServiceContext)
	 */
	@Override
	public void process(ServiceContext ctx) {
		// A token the caller already set is kept; the auth service is asked only when none is
		// present.
		if (ctx.getToken() == null) {
			String token = authService.getToken();
			ctx.setToken(token);
		}

		// The requestor id is filled only when missing, unlike the event path, which always
		// overwrites it.
		if (ctx.getRequestorId() == null) {
			String redAppId = getRedAppId();
			ctx.setRequestorId(redAppId);
		}

		// Only requests that implement IAuthorizationActionCode get an action code. Candidates are
		// the names of every action in every authorization of this bundle's red app, flattened
		// into one list.
		if (ctx.getRequest() instanceof IAuthorizationActionCode) {
			List<String> actionCodes = getCFBundle().getRedApp().getAuthorization().stream()
					.map(Authorization::getActions).flatMap(Collection::stream).map(ActionCode::getName)
					.collect(Collectors.toList());

			String action = ((IAuthorizationActionCode) ctx.getRequest()).getActionCodeFromList(actionCodes);
			ctx.setActionCode(action);
		}

		runtime.process(ctx);
	}

	/**
	 * Gets the CF bundle.
	 *
	 * @return the CF bundle
	 */
	protected CFBundle getCFBundle() {
		return RegistryHelper.getCFBundle(bundle);
	}

	/**
	 * Gets the red app id.
	 *
	 * @return the red app id
	 */
	@Override
	public String getRedAppId() {
		return RegistryHelper.getRedAppId(bundle);

	}
	
	/**
	 * Gets the bundle symbolic name.
	 *
	 * @return the bundle symbolic name
	 */
	@Override
	public String getBundleSymbolicName() {
		// Only the text before the first ';' is kept, so "a.b.app;singleton:=true" becomes
		// "a.b.app".
		return PluginUtils.getBundleSymbolicName(bundle).split(";")[0];

	}

	/**
	 * Process.
	 *
	 * @param event the event
	 * @see com.zendanix.edge.cf.core.registry.service.ISRWCommunication#process(com.zendanix.edge.cf.model.element.Event)
	 */
	@Override
	public void process(Event event) {

		// The event must carry a non-null ServiceContext. Any other context type fails this cast,
		// and a null one fails at setRequestorId.
		ServiceContext ctx = (ServiceContext) event.getContext();

		// The requestor id is always overwritten with this bundle's red app id, while the source
		// keeps any value the caller set.
		String redAppId = getRedAppId();
		ctx.setRequestorId(redAppId);

		if (event.getAuthKey() == null) {
			String token = authService.getToken();
			event.setAuthKey(token);
		}

		if (event.getSource() == null) {
			event.setSource(redAppId);
		}

		// The posting time is always restamped here, replacing any earlier value.
		event.setTime(new Date());

		runtime.postEvent(event);
	}

	/**
	 * Gets the bundle.
	 *
	 * @return the bundle
	 */
	public Bundle getBundle() {
		return bundle;
	}
}
