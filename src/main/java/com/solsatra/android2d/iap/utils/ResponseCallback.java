/*
 * Receives the result bundle of an HttpTask request on the thread that ran the task.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

public abstract class ResponseCallback {
    public abstract void onResponse(Bundle bundle);
}
