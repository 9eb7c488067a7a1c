package com.facebook;

/** Stand-in for the Facebook SDK 3.x: the HTTP method of a Graph request. */
public enum HttpMethod {
    GET, POST
}
