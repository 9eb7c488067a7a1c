package com.facebook;

/** Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): a session's states. */
public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
