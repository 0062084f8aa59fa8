package com.zendanix.edge.platform.core.common.basic.extension;

/**
 * Exception which can be thrown during extension processing.
 *
 */
public class ExtensionProcessingException extends Exception {

    private static final long serialVersionUID = 1199L;

    /**
     * Encapsulation error code for extension processing.
     *
     */
    public static enum ExceptionCode {
        /** more than one extension was found */
        EXT_MORE_THAN_ONE("More than one extension found"),
        /** none extension was found */
        EXT_LESS_THAN_ONE("None extension found");

        private String msg;

        private ExceptionCode(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return msg;
        }
    }

    /** code of exception */
    private ExceptionCode code;

    /**
     * @return getter for code
     */
    public ExceptionCode getCode() {
        return code;
    }

    public ExtensionProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExtensionProcessingException(String message) {
        super(message);
    }

    /**
     * @param code code of exception
     */
    public ExtensionProcessingException(ExceptionCode code) {
        // The code's text becomes the exception message. Only this constructor sets a code; the
        // other two leave getCode() returning null.
        super(code.toString());
        this.code = code;
    }
}
