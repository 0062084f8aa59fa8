package com.zendanix.edge.app.application;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.sso.AuthArguments;

import java.util.Locale;

import org.eclipse.equinox.app.IApplicationContext;

/**
 * The abstract application for the arguments parsing.
 *
 */
public abstract class AbstractApplication {

    /**
     * Extract a value of an application argument.
     * 
     * @param context
     *            the application context
     * @param argName
     *            the argument name
     * @return the argument value
     */
    protected String extractAppArgValue(IApplicationContext context, String argName) {
        // Stays null when there are no application arguments or none matches.
        String argValue = null;

        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        if (args != null) {
            // No break, so the last match wins: "--edge.env=a --edge.env=b" yields "b".
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                // The prefix includes "=", so "--edge.envX=1" does not match "edge.env".
                // "--edge.env=" yields an empty string, not null.
                String argPrefix = "--" + argName + "=";
                if (arg != null && arg.startsWith(argPrefix)) {
                    argValue = arg.substring(argPrefix.length());
                }
            }
        }
        return argValue;
    }
    
    /**
     * Extract ENV application argument.
     * 
     * @param context
     *            the application context
     * @return the ENV argument value
     */
    protected String extractEnvArgValue(IApplicationContext context) {
        String retVal = extractAppArgValue(context, "edge.env");
        if (retVal != null) {
            // Locale.ROOT keeps the upper-casing independent of the default locale.
            return retVal.toUpperCase(Locale.ROOT);
        }
        return null;
    }
    
    /**
     * Extract source IP address application argument.
     * 
     * @param context
     *            the application context
     * @return the source IP address
     */
    protected String extractSrcIPArgValue(IApplicationContext context) {
        return extractAppArgValue(context, "edge.srcIP");
    }
    
    /**
     * Extract the authentication arguments.
     * 
     * In order to use additional arguments during launching the EDGE app,
     * this method loads it from application arguments. The correct parameters looks like:
     * 
     * --edge.auth.uri=<UriId_parameters>
     * --edge.atk=<Atk_code>
     * --edge.sm=<SM_code>
     * --edge.srt=<Srt_code>
     * 
     * @param context
     *            the application context
     * @return the authentication arguments
     */
    protected AuthArguments extractAuthArguments(IApplicationContext context) {
        // Each absent argument is passed as null. Needs the Activator to be started, since
        // getDefault() must be non-null here.
        return new AuthArguments(
                extractAppArgValue(context, "edge.auth.uri"),
                extractAppArgValue(context,"edge.atk"),
                extractAppArgValue(context,"edge.sm"),
                extractAppArgValue(context,"edge.srt"),
                Activator.getDefault().getLoggerService());
    }

}
