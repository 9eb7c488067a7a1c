package com.solsatra.android.wrapper;

/**
 * Wrapper services that the shop's requests call.
 */
public final class WrapperUtils {
    /** A request was cancelled: the wrapper holds nothing for it. */
    public static void notifyCancel() {
    }
}
