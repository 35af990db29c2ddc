/*
 * An IOException marking that no API authentication token is present; constructors without an
 * explicit message take their text from the shared static message field.
 */
package com.prisarix.mdlmobile.net.exception;

import java.io.IOException;

public class ApiTokenNotAvailableException extends IOException {

    public static String message = "API AUTHENTICATION TOKEN NOT FOUND";

    public ApiTokenNotAvailableException() {
        super(message);
    }

    public ApiTokenNotAvailableException(Throwable cause) {
        super(message, cause);
    }

    public ApiTokenNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
