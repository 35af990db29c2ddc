package com.prisarix.mdlmobile.generic.file.exceptions;

/**
 * Common checked base for the app's file errors, so one catch covers every subclass. The
 * no-argument form uses a generic message, and the two-argument form keeps the cause.
 */
public class MdlFileException extends Exception {
    public MdlFileException(){
        super("Unhandled File Exception");
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     *
     * @param detailMessage the detail message for this exception.
     */
    public MdlFileException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the specified detail
     * message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public MdlFileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
