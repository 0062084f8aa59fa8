package com.zendanix.edge.platform.optional.webkit.function;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.serialization.ISerializationService;
import com.zendanix.edge.platform.core.serialization.SerializationType;
import com.zendanix.edge.platform.optional.browsers.AbstractBrowserApi;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSArray;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSValue;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.MethodUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * The Class SrwOSGiApi. It works as a bridge between JavaScript and a Java method which calls OSGi Services. It check if the service that is called has been defined in a white list which is
 * defined in the properties of the Browser Plugin.
 * 
 * srwApi.callOSGIService(serviceClass, methodName, argArray) It has three parameters serviceClass: The class name to call, that has to be in an specific white list that contains the services that can
 * be called methodName: The method to call inside that class argArray: An array with the arguments that will be called in the method
 */
public class SrwOSGiApi extends AbstractBrowserApi {

	/**
	 * The whitelist is read from this plugin id's local properties, not from the bundle passed in.
	 */
	private static final String BROWSER_PLUGIN_ID = "com.zendanix.edge.platform.optional.browser";
	private static final String WHITELIST = "whitelist";
	private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();

	private Bundle bundle;
	private ISerializationService serializationService;
	private Set<String> serviceWhitelist;

	/**
	 * Instantiates a new srw OSGI api.
	 *
	 * @param bundle the bundle
	 */
	public SrwOSGiApi(Bundle bundle) {
		this.bundle = bundle;
		// Both values are read once per instance. Later config changes are seen only by new
		// instances.
		serializationService = retrieveISerializationService();
		serviceWhitelist = retrieveServiceWhiteListFromProperty();
	}

	/**
	 * Call OSGI service.
	 * 
	 * callOSGIService can be used only in Synchronous mode
	 * 
	 * @param serviceName
	 *            Class name to call
	 * @param methodName
	 *            Method from the class
	 * @return the string
	 */
	public String callOSGIService(String serviceName, String methodName) {
		return innerCallOSGIService(serviceName, methodName, null);
	}

	/**
	 * Call OSGi service.
	 * 
	 * callOSGIService can be used in Synchronous and Asynchronous mode
	 * 
	 * @param serviceName
	 *            Class name to call
	 * @param methodName
	 *            Method from the class
	 * @param argsJS
	 *            An object or an array to pass as arguments
	 *            <ul>
	 *            <li>If the argsJS param is defined as array arguments will be considered as multiple parameters in the call stack using {@link SrwOSGiApi#convertJSObjectToArray}</li>
	 *            <li>If it is a string it will be considered as a single parameter; other objects are ignored.</li>
	 *            </ul>
	 * @return the string
	 */
	public String callOSGIService(String serviceName, String methodName, Object argsJS) {
		return innerCallOSGIService(serviceName, methodName, argsJS);
	}

	/**
	 * On receiving the service name and method name, loads the class using the class loader and calls the matching method using Java Reflection API.
	 * 
	 * @param serviceName
	 *            Class name to call
	 * @param methodName
	 *            Method from the class
	 * @param argsJS
	 *            An object or an array to pass as arguments defined in the callOSGIService method
	 * @return the result
	 */
	private String innerCallOSGIService(String serviceName, String methodName, Object argsJS) {

		// Check if services is allowed to be called from JS
		if (!serviceWhitelist.contains(serviceName)) {
			// The name must match a whitelist entry exactly. Otherwise null is returned before any
			// service lookup.
			LOGGER.warning(String.format("Service %s cannot be called from JS.", serviceName));
			return null;
		}

		Object[] args = convertJSObjectToArray(argsJS);
		// The service is looked up once and reused for every argument variant.
		Object service = getServiceRef(serviceName);
		if (service == null) {
			LOGGER.warning(String.format("Service %s is not available.", serviceName));
			return null;
		}

		// Variants are tried in order and the first one with a matching method wins. The original
		// Double types are tried before int and long.
		List<Object[]> variableArgs = getVariationsParameterTypes(args);
		for (Object[] vArgs : variableArgs) {

			Method method = getMethod(serviceName, methodName, vArgs, service);
			if (method != null) {
				LOGGER.info(String.format("Executing %s method of %s service.", methodName, serviceName));
				return callMethod(service, method, vArgs);
			}
		}

		// Null is also returned for a whitelist refusal, so the caller cannot tell the two apart.
		LOGGER.warning(String.format("Could not find %s method in %s service.", methodName, serviceName));
		return null;
	}

	/**
	 * Retrieve ISerializationService implementation using the Activator bundle context.
	 * 
	 * @return the i serialization service
	 */
	protected ISerializationService retrieveISerializationService() {
		return Activator.getDefault().getServiceReference(ISerializationService.class);
	}

	/**
	 * Retrieve service white list from property.
	 * 
	 * @return the sets the
	 */
	protected Set<String> retrieveServiceWhiteListFromProperty() {
		Set<String> whiteList = new HashSet<>();
		IConfigService configService = Activator.getDefault().getServiceReference(IConfigService.class);
		try {
			String list = configService.getLocalProperty(WHITELIST, BROWSER_PLUGIN_ID);

			// Entries are split on ';' and kept exactly as written, with no trimming. For example,
			// "a.B; c.D" gives "a.B" and " c.D", and the second will never match "c.D".
			for (String element : list.split(";")) {
				whiteList.add(element);
			}
			return whiteList;

		} catch (ConfigKeyNotFoundException e) {
			// A missing key leaves the set empty, so every call is refused.
			LOGGER.warning("No whitelist found, no access will be granted" + "to OSGI services for javascript");
		}

		return whiteList;
	}

	/**
	 * Converts the javascript value into a Java array. For a javascript array, strings, booleans and numbers are converted until the first undefined or null element; a single string
	 * becomes a one element array.
	 * 
	 * @param argsJS
	 *            Array of arguments
	 * @return the object[]
	 */
	private Object[] convertJSObjectToArray(Object argsJS) {
		JSValue jsValue = JSValue.createFromJSValueObject(argsJS);

		// No value means no arguments.
		if (jsValue == null) {
			return new Object[0];
		}

		List<Object> tmp = new ArrayList<>();
		if (jsValue.isArray()) {
			JSArray jsArr = jsValue.getArray();
			try {
				// Reading stops at the first undefined or null slot, and later elements are
				// dropped. Elements that are not strings, booleans or numbers are skipped, which
				// shifts later arguments left. For example, ["a", {}, 3] becomes ["a", 3.0].
				for (int slotNum = 0; slotNum < jsArr.length(); slotNum++) {
					JSValue jsObj = jsArr.get(slotNum);
					if (jsObj.isUndefined() || jsObj.isNull()) {
						break;
					}
					if (jsObj.isString()) {
						tmp.add(jsObj.getStringValue());
					} else if (jsObj.isBoolean()) {
						tmp.add(jsObj.getBooleanValue());
					} else if (jsObj.isNumber()) {
						double val = jsObj.getNumberValue();
						// Every number stays a Double here. The int and long forms are built later
						// as variants.
						tmp.add(Double.valueOf(val));
					}
				}
			} catch (Exception e) {
				// A slot that fails to read ends the loop, but the values read so far are kept.
				LOGGER.finest("Could not read value from slot.");
			}
		} else {
			// An object that is neither an array nor a string gives no arguments. This is the case
			// for the {} default set by the JS mappers.
			if (jsValue.isString()) {
				tmp.add(jsValue.getStringValue());
			}
		}

		return tmp.toArray();
	}

	/**
	 * Retrieves the service from the {@link org.osgi.framework.BundleContext} using the class from a string.
	 *
	 * @param serviceName
	 *            the full type name of the OSGi service.
	 * @return the service instance
	 */
	private Object getServiceRef(String serviceName) {
		ServiceReference reference = bundle.getBundleContext().getServiceReference(serviceName);
		if (reference == null) {
			return null;
		}
		return bundle.getBundleContext().getService(reference);
	}

	/**
	 * Retrieves a {@link Method} reference from the {@link Bundle} using the class loader of the service and the parameter types.
	 * 
	 * @param serviceName
	 *            the full type name of the OSGi service.
	 * @param methodName
	 *            the service method name.
	 * @param args
	 *            the arguments for calling that method.
	 * @param service
	 *            the service instance.
	 * @return the {@link Method}
	 */
	private Method getMethod(String serviceName, String methodName, Object[] args, Object service) {
		Class<?> serviceInterface = null;
		try {
			// The name is resolved through the service implementation's class loader, so it is
			// found in the service bundle's class space.
			serviceInterface = service.getClass().getClassLoader().loadClass(serviceName);
		} catch (ClassNotFoundException e) {
			LOGGER.warning(String.format("Class %s not found", serviceName), e);
			return null;
		}
		getVariationsParameterTypes(args);
		Class[] parameterTypes = getParameterTypes(args);
		// The matching accepts assignment-compatible types, so an Integer argument can match an
		// int parameter.
		Method method = MethodUtils.getMatchingAccessibleMethod(serviceInterface, methodName, parameterTypes);
		return method;
	}

	/**
	 * Retrieves a {@link Class} array form the method arguments.
	 * 
	 * @param args
	 *            the method arguments.
	 * @return the {@link Class} array.
	 */
	private Class[] getParameterTypes(Object[] args) {
		Class[] result = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			Object obj = args[i];
			if (obj != null) {
				result[i] = obj.getClass();
			} else {
				result[i] = null;
			}
		}
		return result;
	}

	/**
	 * Returns an list of arguments variations in order to get the right types. At the moment we are supporting the following variations for Double:
	 * <ul>
	 * <li>1. The standard pass-through input argument.</li>
	 * <li>2. Casting the argument into a {@link Integer}.</li>
	 * <li>3. Casting the argument into a {@link Long}.</li>
	 * </ul>
	 * 
	 * @param args
	 *            the arguments of the methods in the OSGi service.
	 * @return the variations of the input arguments.
	 */
	private List<Object[]> getVariationsParameterTypes(Object[] args) {
		List<Object[]> result = new ArrayList<>();

		// Standard type.
		result.add(args);
		// Each Double gets its own int and long variants with only that position changed.
		// Conversions are never combined across positions. For example, (1.0, 2.0) gives
		// (1.0,2.0), (1,2.0), (1L,2.0), (1.0,2), (1.0,2L), so a method taking (int,int) is not
		// found. intValue truncates, so 2.7 becomes 2.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Double) {
				// Other variations to try
				// Integer
				Object[] tempArgs = Arrays.copyOf(args, args.length);
				Double val = (Double) tempArgs[i];
				tempArgs[i] = val.intValue();
				result.add(tempArgs);

				// Long
				tempArgs = Arrays.copyOf(args, args.length);
				tempArgs[i] = val.longValue();
				result.add(tempArgs);
			}
		}

		return result;
	}

	/**
	 * Invokes the given public method on the service and serializes the result. A string result which is already a JSON object is returned as it is; an exception thrown during the call is
	 * serialized instead.
	 * 
	 * @param service
	 *            the service instance
	 * @param method
	 *            the method to invoke
	 * @param args
	 *            the method arguments
	 * @return the result
	 */

	private String callMethod(Object service, Method method, Object[] args) {
		String result = null;
		if (method != null) {
			try {
				// A non-public method gives null.
				if (Modifier.isPublic(method.getModifiers())) {
					Object o = method.invoke(service, args);
					// A String that parses as a JSON object is returned unchanged. Other strings,
					// JSON arrays and all other results go through the serialization service.
					if (o instanceof String && isJSON((String) o)) {
						result = (String) o;
					} else {
						result = serializationService.serialize(o, SerializationType.JSON);
					}
				} else {
					LOGGER.warning(String.format("Method %s is not a public method", method.getName()));
				}
			} catch (Exception e) {
				// Exceptions are returned as serialized JSON, not rethrown, so JS always gets a
				// value. When the service method itself throws, the caught exception is
				// reflection's InvocationTargetException wrapper.
				LOGGER.warning("Exception during execution of service:", e);
				result = serializationService.serialize(e, SerializationType.JSON);
			}
		}
		return result;
	}

	/**
	 * Checks if the argument is a JSON object.
	 *
	 * @param argument
	 *            JSON formatted string.
	 * @return true if the argument is a JSON object.
	 */
	private boolean isJSON(String argument) {
		if (argument != null) {
			try {
				// Only a top-level JSON object counts. Arrays and plain values give false.
				new JSONObject(argument);
				return true;
			} catch (JSONException e) {
				// ignoring the exception.
			}
		}
		return false;
	}
}
