package com.facebook;

/** Stand-in for the Facebook SDK 3.x: the sign-in failed. */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
