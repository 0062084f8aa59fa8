package com.zendanix.edge.prov3.client.locator.util;

public class Env {

    // Replaces %NAME% placeholders with environment variable values, one at a time,
    // stopping at the first placeholder that has no matching variable.
    public static String resolveVariables(String value) {
        if (!value.contains("%")) return value;

        int start = value.indexOf("%");
        int end = value.indexOf("%", start+1);
        String var = null;
        // Stops when there is no closing % (end is -1) or the pair is empty, as in "%%".
        if (start+1 < end) {
            var = value.substring(start+1, end);
            String envVar = System.getenv(var);
            if (envVar != null) {
                // Replaces every occurrence of this placeholder, then recurses to resolve the next
                // one.
                value = value.replace("%"+var+"%", envVar);
                return resolveVariables(value);
            } else {
                return value;
            }
        } else {
            return value;
        }
    }
}
