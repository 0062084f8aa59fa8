package com.zendanix.edge.prov2.client.security.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Helper class for utilities related to the security status messages {@link IStatus}.
 * 
 */
public final class StatusHelper {

    private StatusHelper() {
    }

    /**
     * Downgrades an error status, including the children of an error multi-status, to warnings. Other statuses are
     * returned unchanged.
     * 
     * @param status
     * @return The inputted status with error severity replaced by warning severity.
     */
    public static org.eclipse.core.runtime.IStatus transformStatus(
        org.eclipse.core.runtime.IStatus status) {
        // Only the severity changes; plugin, code, message and exception are copied unchanged.
        IStatus newStatus;

        // only error statuses are downgraded to warnings
        if (IStatus.ERROR == status.getSeverity()) {

            if (status.isMultiStatus()) {
                // Only direct children are rebuilt, as plain Status objects, so any grandchildren
                // of a child multi-status are dropped.
                IStatus[] children = new IStatus[status.getChildren().length];
                for (int i = 0; i < status.getChildren().length; i++) {
                    IStatus childStatus = status.getChildren()[i];
                    children[i] =
                            new Status(IStatus.WARNING, childStatus.getPlugin(), childStatus.getCode(),
                                    childStatus.getMessage(), childStatus.getException());
                }
                // The new MultiStatus takes its severity from the rebuilt warning children.
                newStatus =
                        new MultiStatus(status.getPlugin(), status.getCode(), children, status.getMessage(),
                                status.getException());
            } else {
                newStatus =
                        new Status(IStatus.WARNING, status.getPlugin(), status.getCode(), status.getMessage(),
                                status.getException());
            }
        } else {
            newStatus = status;
        }

        return newStatus;
    }

    /**
     * Gets the messages of all children of the status. The message keys will be returned. This will be
     * something like
     * <em>security_bundle_tampered [org.eclipse.core.commands]</em>
     * 
     * @param status
     *            the status
     * @return the messages of the child statuses, empty if the status is not a multi-status.
     */
    public static Collection<String> getBundles(IStatus status) {
        // Null child messages are kept, unlike in getCorruptedBundles.
        List<String> bundles = new ArrayList<String>();

        if (status.isMultiStatus()) {
            for (IStatus child : status.getChildren()) {
                bundles.add(child.getMessage());
            }
        }

        return bundles;
    }

    /**
     * Gets the list of bundles that were reported as corrupted by the security check. This is the list that gets
     * returned by the status minus the valid bundles, if any.
     * 
     * @param status
     *            the status
     * @return the list of bundles that were reported as corrupted.
     */
    public static Collection<String> getCorruptedBundles(IStatus status) {
        List<String> bundles = new ArrayList<String>();

        if (status.isMultiStatus()) {
            for (IStatus child : status.getChildren()) {
                String message = child.getMessage();
                // The "passed" check ignores case, so a message containing "Passed" or "PASSED"
                // also counts as valid. Null messages are skipped.
                if (message != null && !message.toLowerCase().contains("passed")) {

                    bundles.add(message);
                }
            }
        }

        return bundles;
    }

    /**
     * Parses a list of bundles in key format, where the key is
     * <em>security_bundle_tampered [org.eclipse.core.commands]</em>
     * , to just the name of the bundle
     * <em>org.eclipse.core.commands</em>
     * 
     * @param bundles
     *            a list of bundle keys
     * @return parsed text.
     */
    public static String parseList(Collection<String> bundles) {

        // A HashSet removes duplicates, so two keys naming the same bundle give one line, and the
        // output order is not fixed.
        Set<String> parsedTexts = new HashSet<String>();

        for (String bundle : bundles) {
            if (bundle != null && !bundle.toLowerCase().contains("passed")) {
                parsedTexts.add(parseTextForBundle(bundle));
            }
        }

        // The result always starts with a newline, and each bundle adds a newline before its name.
        // Two bundles give "\n\nA\nB", and empty input gives "\n".
        StringBuffer message = new StringBuffer("\n");
        for (String text : parsedTexts) {
            if (text != null) {
                message.append('\n');
                message.append(text);
            }
        }

        return message.toString();
    }

    /*
     * Parse for the bundle string in text
     */
    protected static String parseTextForBundle(String bundle) {

        // Only the first '[' and the first ']' are used. "security_bundle_tampered
        // [org.eclipse.core.commands]" gives "org.eclipse.core.commands", and "x []" gives "".
        if (bundle == null) {
            return null;
        }

        String result = null;

        int start = bundle.indexOf('[');
        int end = bundle.indexOf(']');

        // If either bracket is missing, or ']' comes before '[', this returns null, and parseList
        // then skips the entry.
        if (start >= 0 && end >= 0 && (end - start) > 0) {
            result = bundle.substring(start + 1, end);
        }

        return result;
    }
}
