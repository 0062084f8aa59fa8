/*
 * Exposes a Java object's public fields and methods to page scripts as properties of a JavaScript
 * object on window. register creates window.<name> as an empty object only when it is undefined.
 * It then copies each public field value once and binds every public method name to a callback.
 * When a script calls that name, handleServiceCall chooses the first public method whose name and
 * arguments fit, converting numbers that arrive as Double, and invokes it. If no method fits, it
 * writes an error to the browser console.
 */
package com.zendanix.edge.platform.optional.webkit.extensions.registers;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSValue;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers javascript handler on browser window and calls on its public fields and methods (introspection).
 *
 */
public class JsHandlerBrowserRegister {

    /**
     * Class.isInstance is always false for a primitive type, so argumentsMatches swaps primitive
     * parameter types for these wrapper classes before checking.
     */
    private static final Map<Class<?>, Class<?>> typesMap = new HashMap<Class<?>, Class<?>>();
    static {
        typesMap.put(Boolean.TYPE, Boolean.class);
        typesMap.put(Byte.TYPE, Byte.class);
        typesMap.put(Short.TYPE, Short.class);
        typesMap.put(Integer.TYPE, Integer.class);
        typesMap.put(Long.TYPE, Long.class);
        typesMap.put(Float.TYPE, Float.class);
        typesMap.put(Double.TYPE, Double.class);
        typesMap.put(Character.TYPE, Character.class);
    }

    private final WebkitBrowser browser;

    public JsHandlerBrowserRegister(WebkitBrowser browser) {
        this.browser = browser;
    }

    /**
     * Use introspection to register fields and methods defined at js handler into browser.
     * 
     * @param jsObjectVarName
     * @param jsHandler
     */
    public void register(final String jsObjectVarName, final Object jsHandler) {
        JSValue window = browser.executeJavaScriptAndReturnValue("window");
        JSValue obj = window.getObject().getProperty(jsObjectVarName);
        // If the name is already defined, nothing is registered, so a second register under the
        // same name does nothing, even with a different handler.
        if (obj.isUndefined()) {
            // Create the empty js object
            browser.executeJavaScriptAndReturnValue("window." + jsObjectVarName + " = {};");
            // The property is read again after the script runs, so service is the object the
            // script just created.
            JSValue service = window.getObject().getProperty(jsObjectVarName);
            registerPublicFields(jsHandler, service);
            registerPublicMethods(jsHandler, service);
        }
    }

    private void registerPublicFields(final Object jsHandler, final JSValue service) {
        for (final Field field : jsHandler.getClass().getFields()) {
            // If reading the field fails, value stays null and the property is still set, to null.
            Object value = null;
            try {
                value = field.get(jsHandler);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                getLogger().warning("Failed to get field value", e);
            }
            service.getObject().setProperty(field.getName(), value);
        }
    }

    private void registerPublicMethods(final Object jsHandler, final JSValue service) {
        // Register all the public methods of the class
        for (final Method method : jsHandler.getClass().getMethods()) {
            // Register the method
            final String methodName = method.getName();
            // getMethods includes inherited public methods, and overloads repeat a name. The
            // callback captures only the name, so the overload is chosen from the arguments at
            // call time.
            browser.registerFunctionOnObject(service.getObject(), methodName,
                    (args) -> handleServiceCall(jsHandler, methodName, args));
        }
    }

    private Object handleServiceCall(Object jsHandler, String methodName, Object[] args) {
        Method matchingMethod = findMatchingMethod(jsHandler, methodName, args);
        if (matchingMethod != null) {
            try {
                // args may already hold values converted by argumentsMatches. An invocation
                // failure is only logged, and the script then receives null.
                return matchingMethod.invoke(jsHandler, args);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                getLogger().warning("Failed to invoke matching method", e);
            }
        } else {
            getLogger().warning("No matching method found");
            // With no match, the script gets null back and the page console shows which signature
            // was attempted.
            String errorMsgScript = generateJsErrorMessageScript(jsHandler, methodName, args);
            browser.executeJavaScriptAndReturnValue(errorMsgScript);
        }
        return null;
    }

    private Method findMatchingMethod(Object jsHandler, String methodName, Object[] args) {
        Method matchingMethod = null;
        // getMethods returns methods in no particular order, so if two overloads both accept the
        // arguments, which one is chosen is not fixed.
        for (Method method : jsHandler.getClass().getMethods()) {
            if (methodName.equals(method.getName()) && argumentsMatches(method, args)) {
                matchingMethod = method;
                break;
            }
        }
        return matchingMethod;
    }

    private boolean argumentsMatches(Method method, Object[] args) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        // Argument count must equal parameter count exactly, with no varargs handling.
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> parameterType = parameterTypes[i];
            if (parameterType.isPrimitive()) {
                parameterType = typesMap.get(parameterType);
            } else if (args[i] == null) {
                continue;
            }
            // Example: a script passes 3, which arrives as Double 3.0. An int parameter becomes
            // Integer, and Integer.isInstance(3.0) is false. Integer is a Number and the argument
            // is a Double, so it is replaced with Integer 3 and the check passes. The converted
            // value is written back into args for invoke.
            if (!parameterType.isInstance(args[i])) {
                // convert arguments when parameter type is of type Number and argument is integer
                // with integer argument received as Double at args and converted to Number
                boolean isParameterTypeNumber = Number.class.isAssignableFrom(parameterType);
                boolean isArgDouble = Double.class.isInstance(args[i]);
                if (isParameterTypeNumber && isArgDouble) {
                    args[i] = convertToParameterTypeClass(parameterType, args[i]);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private Object convertToParameterTypeClass(Class<?> parameterType, Object arg) {
        Object castedArg = arg;
        // Narrowing follows Java primitive conversion, so fractions are truncated (2.7 gives int
        // 2) and out-of-range values wrap (300.0 gives byte 44). Other types, such as Double, keep
        // the original value.
        if (parameterType.equals(Byte.class)) {
            castedArg = ((Double) arg).byteValue();
        } else if (parameterType.equals(Short.class)) {
            castedArg = ((Double) arg).shortValue();
        } else if (parameterType.equals(Integer.class)) {
            castedArg = ((Double) arg).intValue();
        } else if (parameterType.equals(Long.class)) {
            castedArg = ((Double) arg).longValue();
        } else if (parameterType.equals(Float.class)) {
            castedArg = ((Double) arg).floatValue();
        }
        return castedArg;
    }

    private String generateJsErrorMessageScript(Object jsHandler, String methodName, Object[] args) {
        List<String> arguments = new ArrayList<String>();
        for (Object arg : args) {
            // A null argument is shown as "null", and any other argument by its runtime class
            // name, for example Handler.greet(java.lang.Double, null).
            String name = (arg == null) ? "null" : arg.getClass().getName();
            arguments.add(name);
        }
        String methodFullName = jsHandler.getClass().getName() + "." + methodName;
        String argumentsList = "(" + String.join(", ", arguments) + ")";
        String errorMsg = "Uncaught NoSuchMethodException: " + methodFullName + argumentsList;
        return "console.error('" + errorMsg + "')";
    }

    /**
     * The logger is taken from the plugin activator on every call rather than stored in a field.
     */
    protected ILoggerService getLogger() {
        return Activator.getDefault().getLoggerService();
    }
}
