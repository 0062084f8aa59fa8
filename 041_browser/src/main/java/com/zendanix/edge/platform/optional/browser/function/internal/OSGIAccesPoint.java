/*
 * Lets page JavaScript call a method on an OSGi service: the arguments to function are a service
 * interface name, a method name and then any call arguments. A service is reached only if its name
 * is in a whitelist read from local configuration at construction. Arguments are converted from
 * JavaScript values, with JSON strings deserialized, and the service is looked up through the
 * bundle's context. A public method is then matched on the arguments' runtime classes, and its
 * result comes back as a JSON string.
 */
package com.zendanix.edge.platform.optional.browser.function.internal;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.serialization.ISerializationService;
import com.zendanix.edge.platform.core.serialization.SerializationType;
import com.zendanix.edge.platform.optional.browser.internal.Activator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.beanutils.MethodUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

public class OSGIAccesPoint {

    /**
     * Field initializers run before the constructor body, so logger is ready for the warning in
     * its catch block.
     */
    private ISerializationService serialize = (ISerializationService) Activator.getDefault()
            .getServiceReference(ISerializationService.class);
    /**
     * While this is empty, every service name is refused.
     */
    private Set<String> whitelist = new HashSet<String>();
    private ILoggerService logger = Activator.getDefault().getLoggerService();
    private Bundle bundle;

    private static String SRW_RUNTIME_SERVICE_NAME = "com.zendanix.edge.cf.core.registry.service.ISRWRuntime";
    private static String PROCESS_JSON = "processJSON";

    public OSGIAccesPoint(Bundle bundle) {
        this.bundle = bundle;
        IConfigService configService = (IConfigService) Activator.getDefault().getServiceReference(
                IConfigService.class);
        String list;
        try {
            list = configService.getLocalProperty("whitelist",
                    "com.zendanix.edge.platform.optional.browser");
            // Entries are split on semicolons without trimming, so "a.IFoo; b.IBar" stores "
            // b.IBar" with its leading space, and that entry matches no name.
            String[] listElements = list.split(";");
            for (String element : listElements) {
                whitelist.add(element);
            }
        } catch (ConfigKeyNotFoundException e) {
            logger.warning("No whitelist found, no access will be granted"
                    + "to OSGI services for javascript");
        }
    }

    public Object function(Object[] arguments) {

        if (arguments.length > 1) {
            String serviceName = (String) arguments[0];
            String methodName = (String) arguments[1];

            // The refusal message itself is returned to the page as the result.
            if (!whitelist.contains(serviceName)) {
                String format = String.format("Service %s cannot be called from JS.", serviceName);
                logger.warning(format);
                return format;
            }
            // The processJSON method of ISRWRuntime receives its JSON
            // arguments as plain strings, so they are not deserialized here.
            boolean transformJSON = true;
            // For the call ISRWRuntime, processJSON, "{...}" the string is passed as it is; for
            // any other service and method it would be deserialized.
            if (SRW_RUNTIME_SERVICE_NAME.equals(serviceName)) {
                if (PROCESS_JSON.equals(methodName)) {
                    transformJSON = false;
                }
            }
            Object[] args = extractFunctionParameters(arguments, transformJSON);

            Object service = retrieveService(serviceName);
            if (service == null) {
                logger.warning(String.format("Service %s is not available.", serviceName));
                return null;
            }

            // Because types come from the converted values, MethodUtils can match compatible
            // parameters, such as double for a Double argument.
            Class[] parameterTypes = getParameterTypes(args);

            Class<?> serviceInterface;
            try {
                // The interface is loaded through the service object's own class loader; a
                // ClassNotFoundException ends in a warning and null.
                serviceInterface = service.getClass().getClassLoader().loadClass(serviceName);
                Method method = MethodUtils.getMatchingAccessibleMethod(serviceInterface, methodName,
                        parameterTypes);
                if (method == null) {
                    logger.warning(String.format("Could not find %s method in %s service.",
                            methodName, serviceName));
                }
                else {
                    logger.info(String.format("Executing %s method of %s service.", methodName, serviceName));
                }
                // callMethod is reached even when no method matched, and it then returns null.
                return callMethod(service, method, args);
            } catch (ClassNotFoundException e) {
                logger.warning("class not found", e);
            }

        } else {
            logger.warning("At least two arguments are required to call OSGI service from JS.");
        }
        return null;
    }

    /**
     * Invokes only public methods; for a non-public match it returns null. A String result that
     * parses as a JSON object passes through unchanged. Any other result, null included, is
     * serialized as JSON. If the call throws, the exception's message is logged and returned
     * serialized instead.
     */
    protected String callMethod(Object service, Method method, Object[] args) {
        String result = null;
        if (method != null) {

            try {
                if (Modifier.isPublic(method.getModifiers())) {

                    Object o = method.invoke(service, args);

                    // Strings that already hold JSON are returned unchanged
                    if (o instanceof String && isJSON((String) o)) {
                        result = (String) o;
                    } else {
                        result = serialize.serialize(o, SerializationType.JSON);
                    }
                }

            } catch (Exception e) {
                logger.warning(e.getMessage());
                result = serialize.serialize(e.getMessage(), SerializationType.JSON);
            }
        }
        return result;
    }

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

    protected Object retrieveService(String serviceName) {
        // Lookup is by interface name; when several services are registered under it, OSGi picks
        // the highest ranking, then the lowest service id.
        ServiceReference reference = bundle.getBundleContext().getServiceReference(serviceName);
        if (reference == null) {
            return null;
        }
        return bundle.getBundleContext().getService(reference);
    }

    protected Object[] extractFunctionParameters(final Object[] arguments, boolean transform) {

        // The first two entries are the names, so the rest shift down by two: (s, m, 3.0, "x")
        // gives (3.0, "x"). Values other than Double, Boolean or String stay null.
        Object[] args = new Object[arguments.length - 2];
        for (int i = 2; i < arguments.length; i++) {
            Object argument = arguments[i];
            if (argument != null) {
                if (argument.getClass().equals(Double.class)
                        || argument.getClass().equals(Boolean.class)) {
                    args[i - 2] = argument;
                } else if (argument.getClass().equals(String.class)) {
                    String stringArg = (String) argument;
                    if (transform && isJSON(stringArg)) {
                        Object fromJSON = serialize.deserialize(stringArg, SerializationType.JSON);
                        args[i - 2] = fromJSON;
                    } else {
                        args[i - 2] = stringArg;
                    }
                }
            }
        }
        return args;
    }

    /**
     * Only a JSON object counts: "[1,2]" or "42" return false because JSONObject rejects them.
     */
    protected boolean isJSON(String argument) {
        if (argument != null) {
            try {
                new JSONObject(argument);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }
}
