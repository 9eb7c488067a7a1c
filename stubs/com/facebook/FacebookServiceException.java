/*
 * Unlike the SDK's class, which wraps a FacebookRequestError, this stub keeps the three values as
 * plain fields.
 */
package com.facebook;

/** Stand-in for the Facebook SDK 3.x: an error that the Graph or a web dialog answered. */
public class FacebookServiceException extends FacebookException {
    private final int httpResponseCode;
    private final int facebookErrorCode;
    private final String facebookErrorType;

    public FacebookServiceException(int httpResponseCode, int facebookErrorCode, String facebookErrorType, String message) {
        super(message);
        this.httpResponseCode = httpResponseCode;
        this.facebookErrorCode = facebookErrorCode;
        this.facebookErrorType = facebookErrorType;
    }

    @Override
    public String toString() {
        return "{FacebookServiceException: httpResponseCode: " + httpResponseCode + ", facebookErrorCode: " + facebookErrorCode
                + ", facebookErrorType: " + facebookErrorType + ", message: " + getMessage() + "}";
    }
}
