/*
 * Checked exception signalling that branding cannot be set up, for example when no provider
 * extension is declared or a required provider is missing; its constructors pass message and cause
 * on to Exception.
 */
package com.zendanix.edge.platform.core.branding;

/**
 * Exception thrown, if branding service is not available.
 * 
 */
public class BrandingNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public BrandingNotAvailableException() {
    }

    public BrandingNotAvailableException(final String message) {
        super(message);
    }

    public BrandingNotAvailableException(final Throwable cause) {
        super(cause);
    }

    public BrandingNotAvailableException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
