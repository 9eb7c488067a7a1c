package com.facebook;

/** Stand-in for the Facebook SDK 3.x: the user closed a sign-in page or a dialog. */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
