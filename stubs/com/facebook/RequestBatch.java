package com.facebook;

/** Stand-in for the Facebook SDK 3.x: Graph requests sent together. */
public class RequestBatch {
    final Request[] requests;

    public RequestBatch(Request... requests) {
        this.requests = requests;
    }
}
