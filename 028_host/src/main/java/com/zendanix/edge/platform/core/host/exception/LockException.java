/*
 * Checked exception for lock and unlock failures; its constructors take a message, a cause, or
 * both, and it adds no fields.
 */
package com.zendanix.edge.platform.core.host.exception;

public class LockException extends Exception {

    private static final long serialVersionUID = 1L;

    public LockException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public LockException(String message) {
        super(message);
    }

    public LockException(Throwable throwable) {
        super(throwable);
    }
}
