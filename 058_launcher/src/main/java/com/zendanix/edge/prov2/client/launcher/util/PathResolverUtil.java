package com.zendanix.edge.prov2.client.launcher.util;

import java.io.File;
import java.nio.file.Path;

/**
 * Class with static method to resolve path with environment variables
 * Environment variables are accepted in match-case form enclosed by '%'
 * E.g. %TEMP% is replaced by the value of the TEMP environment variable
 */
public final class PathResolverUtil {
    
    private PathResolverUtil() {}
    
    /**
     * Checks if the given path, normalized by {@link SecurePathValidator}, exists. 
     * @param path A string representing a path.
     * @return {@code true} if the normalized path exists
     */
    public static boolean validatePath(String path) {
    	final Path normalized = SecurePathValidator.normalizeToPath(path);
    	return normalized.toFile().exists();
    }
    
    /**
     * Creates the given filePath and all parent dirs if not yet there.  
     * @param filePath representing the path
     * @return {@code true} if the creation of the path succeeds.    
     */
    public static boolean createPath(String filePath) {
    	File file = SecurePathValidator.normalizeToPath(filePath).toFile();
    	// An existing path returns true even if it is a regular file; mkdirs returns false if
    	// creation fails.
    	if (!file.exists())
    		return file.mkdirs();
    	else
    		return true;
    }
    
            
    /**
     * Resolves path with environment variables
     * Variable in internal form, ie. %TEMP% is substituted by C:\Users\UserName\AppData\local\TEMP\
     * @param path path with internal variables eg. %TEMP%\foo\%PID%
     * @return path with each defined variable substituted by its value
     */
    public static String resolvePath(String path) {
    	return resolveVariables(path);
    }
    
    /**
     * Replaces %NAME% pairs left to right and recurses after each substitution, so a substituted
     * value containing % is scanned again. Resolution stops at the first pair that is empty ("%%")
     * or names an undefined variable, and a lone % is left as is. With TEMP=C:\T,
     * "%TEMP%\%NOPE%\%TEMP%" becomes "C:\T\%NOPE%\C:\T", since replace hits every occurrence.
     */
    private static String resolveVariables(String value) {
        if (!value.contains("%"))
            return value;

        int startIndexOf = value.indexOf("%");
        int endIndexOf = value.indexOf("%", startIndexOf + 1);
        String substring = null;
        
        if (startIndexOf + 1 < endIndexOf) {
            substring = value.substring(startIndexOf + 1, endIndexOf);
            String envVar = System.getenv(substring);
            if (envVar == null)
                return value;
            value = value.replace("%" + substring + "%", envVar);
            return resolveVariables(value);
        } else return value;
    }

}
