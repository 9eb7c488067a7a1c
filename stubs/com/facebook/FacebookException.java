package com.facebook;

/** Stand-in for the Facebook SDK 3.x: an error of the SDK, a dialog or the Graph. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
