package com.zendanix.edge.platform.optional.webkit.function;

import com.zendanix.edge.platform.optional.browsers.CallingThread;

/**
 * Javascript Bridging class to call asynchronous osgi service.
 */
public class SrwAsyncOSGiApi {

	private final SrwOSGiApi srwOSGiApi;

	/**
	 * Constructor.
	 * 
	 * @param srwOSGiApi the API used to perform the service calls
	 */
	public SrwAsyncOSGiApi(SrwOSGiApi srwOSGiApi) {
		this.srwOSGiApi = srwOSGiApi;
	}

	/**
	 * Calls an asynchronous function of an OSGi Service. Please check {@link SrwOSGiApi#callOSGIService(String, String, Object)}
	 *
	 * @param serviceName the service name
	 * @param methodName the method name
	 * @param argsJS the arguments in JavaScript
	 * @param functionObject the function object
	 */
	public void callOSGIService(String serviceName, String methodName, Object argsJS, Object functionObject) {
		// Each request runs on its own new thread so the JS caller is not blocked. CallingThread
		// is given functionObject together with the result of callCfService.
		new CallingThread(functionObject) {
			@Override
			protected String callCfService() {
				return srwOSGiApi.callOSGIService(serviceName, methodName, argsJS);
			}
		}.start();
	}
}
