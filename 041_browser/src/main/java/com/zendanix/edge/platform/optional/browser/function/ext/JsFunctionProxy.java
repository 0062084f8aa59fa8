/*
 * Turns one contributed extension element into a live browser function. createFunction loads the
 * class named by the element's class attribute from the contributing plug-in's bundle. It then
 * looks up that class's (String, Browser, WorkbenchPart) constructor and calls it with the
 * element's name attribute. ServiceFunctionFactory calls this for every proxy of the part's
 * plug-in, at first registration and again on each title change.
 */
package com.zendanix.edge.platform.optional.browser.function.ext;

import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.AbstractExtensionProxy;
import com.zendanix.edge.platform.optional.browser.function.AbstractServiceClientFunction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;
import org.osgi.framework.Bundle;

@SuppressWarnings("unchecked")
public class JsFunctionProxy extends AbstractExtensionProxy {

	public JsFunctionProxy(IConfigurationElement element) {
		super(element);
	}

	public void createFunction(Browser browser, WorkbenchPart part)
			throws ExtensionProcessingException {
		try {
			Bundle bndl = getBundle();
			String className = getElement().getAttribute("class");
			Class<AbstractServiceClientFunction<IRequest, IResponse>> clazz = (Class<AbstractServiceClientFunction<IRequest, IResponse>>) bndl
					.loadClass(className);
			// getConstructor finds only a public constructor with exactly these parameter types,
			// in this order.
			Constructor<AbstractServiceClientFunction<IRequest, IResponse>> cr = clazz
					.getConstructor(String.class, Browser.class,
							WorkbenchPart.class);
			String funcName = getElement().getAttribute("name");
			createInstance(browser, part, cr, funcName);
		} catch (Exception e) {
			throw new ExtensionProcessingException(
					"java script function - extension processing failure", e);
		}
	}

	protected void createInstance(Browser browser,
			WorkbenchPart part,
			Constructor<AbstractServiceClientFunction<IRequest, IResponse>> cr,
			String funcName) throws InstantiationException,
			IllegalAccessException, InvocationTargetException {
		// The new instance is not kept; it is created only for what its constructor does.
		cr.newInstance(funcName, browser, part);
	}

	protected Bundle getBundle() {
		// Platform.getBundle returns null for an unknown name, and the resulting failure in
		// createFunction ends in its catch block.
		return Platform.getBundle(getContributorName());
	}
}
