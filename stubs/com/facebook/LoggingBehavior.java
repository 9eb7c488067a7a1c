package com.facebook;

/** Stand-in for the Facebook SDK 3.x: what the SDK logs. */
public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS, APP_EVENTS
}
