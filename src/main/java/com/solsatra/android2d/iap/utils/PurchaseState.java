/*
 * Holds a ready flag, a token and a status code, which start as false, empty and zero.
 */
package com.solsatra.android2d.iap.utils;

import java.util.ArrayList;

public final class PurchaseState {
    boolean ready;
    String token;
    int statusCode;

    public PurchaseState() {
        new ArrayList<>();
        ready = false;
        token = "";
        statusCode = 0;
    }
}
