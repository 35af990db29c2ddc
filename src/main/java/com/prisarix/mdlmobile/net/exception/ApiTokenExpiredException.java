/*
 * An IOException marking an expired API token; constructors given no explicit message read the
 * shared static message field when each exception is built.
 */
package com.prisarix.mdlmobile.net.exception;

import java.io.IOException;

public class ApiTokenExpiredException extends IOException {

    public static String message = "API AUTHENTICATION TOKEN EXPIRED";

    public ApiTokenExpiredException() {
        super(message);
    }

    public ApiTokenExpiredException(Throwable cause) {
        super(message, cause);
    }

    public ApiTokenExpiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
