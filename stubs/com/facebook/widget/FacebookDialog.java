package com.facebook.widget;

import android.os.Bundle;

/** Stand-in for the Facebook SDK 3.x: the result of a dialog of the Facebook app (the stand-in shows none). */
public class FacebookDialog {
    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
    }

    /** How the user closed the dialog: "post" or "cancel". */
    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString("completionGesture");
    }
}
