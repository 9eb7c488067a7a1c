package com.facebook.internal;

import com.facebook.Request;
import com.facebook.RequestBatch;

/** Stand-in for the Facebook SDK 3.x: a batch whose replies the SDK may cache (the stand-in caches none). */
public class CacheableRequestBatch extends RequestBatch {
    public CacheableRequestBatch(Request... requests) {
        super(requests);
    }
}
