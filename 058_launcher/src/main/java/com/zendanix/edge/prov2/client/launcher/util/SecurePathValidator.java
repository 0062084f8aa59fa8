package com.zendanix.edge.prov2.client.launcher.util;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Utility class to validate file/folder path.
 * 
 */
public final class SecurePathValidator {
    private SecurePathValidator() {}

    /**
     * Normalizes an arbitrary path string without verifying filesystem existence.
     *
     * <p>Null bytes are rejected. An empty or null input is rejected.
     * A non-empty input that cannot be parsed (e.g. illegal characters
     * on the current OS) is returned as-is after null-byte validation.
     *
     * @param path raw path string to normalize; must not be null or empty
     * @return normalized path string, or the input unchanged if it cannot be parsed
     * @throws IllegalArgumentException if {@code path} is null, empty,
     *                                  or contains null bytes
     */


    public static String normalizePath(final String path) {
        // The null and empty check runs first because rejectNullBytes calls indexOf and assumes a
        // non-null string.
        validateNotNullOrEmpty(path);
        rejectNullBytes(path);
        // Normalization is lexical only, so "a/./b/../c" becomes "a/c" without touching the
        // filesystem or resolving links.
        try {
            return Paths.get(path).normalize().toString();
        } catch (InvalidPathException ex) {
            // Paths that cannot be parsed on this platform are returned unchanged
            // instead of propagating the exception.
            return path;
        }
    }

    /**
     * Normalizes an arbitrary path string and returns it as a {@link Path}
     * without verifying filesystem existence.
     *
     * <p>Null bytes are rejected. An empty or null input is rejected.
     * Illegal characters on the current OS will throw
     * {@link InvalidPathException} — callers that need a fallback
     * should use {@link #normalizePath(String)} instead.
     *
     * @param path raw path string to normalize; must not be null or empty
     * @return normalized {@link Path}
     * @throws IllegalArgumentException if {@code path} is null, empty,
     *                                  contains null bytes, or contains
     *                                  characters illegal on the current OS
     */

    public static Path normalizeToPath(final String path) {
        validateNotNullOrEmpty(path);
        rejectNullBytes(path);
        // InvalidPathException extends IllegalArgumentException, so illegal characters surface as
        // the documented exception type.
        return Paths.get(path).normalize();
    }

    /**
     * Normalizes and joins multiple raw path segments without verifying
     * filesystem existence. Equivalent to {@code Paths.get(first, more)}
     * followed by {@link Path#normalize()}.
     *
     * <p>Null bytes in any segment are rejected. An empty or null
     * {@code first} segment is rejected.
     *
     * @param first first path segment; must not be null or empty
     * @param more  optional additional segments; individual nulls are not checked
     * @return normalized {@link Path}
     * @throws IllegalArgumentException if any segment is null/empty where
     *                                  required, or contains illegal characters
     */

    public static Path normalizeToPath(final String first, final String... more) {
        validateNotNullOrEmpty(first);
        rejectNullBytes(first);
        // A null varargs array and null segments skip the null-byte check and are passed straight
        // to Paths.get.
        if (more != null) {
            for (String segment : more) {
                if (segment != null) {
                    rejectNullBytes(segment);
                }
            }
        }
        return Paths.get(first, more).normalize();
    }

    /**
     * Normalizes a raw path and requires the result to be absolute,
     * without verifying filesystem existence.
     *
     * <p>Everything else (null bytes, empty input, illegal OS characters)
     * behaves identically to {@link #normalizeToPath(String)}.
     *
     * @param path raw path string; must not be null or empty
     * @return normalized absolute {@link Path}
     * @throws IllegalArgumentException if {@code path} is null, empty,
     *                                  contains null bytes, contains
     *                                  characters illegal on the current OS,
     *                                  or is not absolute
     */
    
    public static Path requireAbsolute(final String path) {
        // The absolute check runs after normalization, so "/a/../b" is accepted as "/b". A
        // relative input such as "x/../y" is rejected, and the message shows its normalized form
        // "y".
        Path normalized = normalizeToPath(path);
        // If normalizeToPath produced an absolute path, we're done.
        if (normalized.isAbsolute()) {
            return normalized;
        }
        // Throw an exception if the path is not absolute
        throw new IllegalArgumentException("Path must be absolute: " + normalized);
    }

    private static void validateNotNullOrEmpty(final String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Path must not be null or empty");
        }
    }

    private static void rejectNullBytes(final String path) {
        // A NUL character anywhere in the string rejects the whole path.
        if (path.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("Path contains illegal null byte character");
        }
    }
    
    
}
