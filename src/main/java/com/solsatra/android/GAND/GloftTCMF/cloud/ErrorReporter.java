package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class ErrorReporter {
    public static String cryptKey;
    private static ErrorReporter instance = null;
    boolean busy = false;
    boolean done = false;
    /** True once a config of the online services is loaded into the catalog (OfflineConfigStore). */
    public boolean enabled;
    int result;
    int state = 0;

    /** An answer of the online services: status is the operation, url the request's tag, retries the HTTP status. */
    public static void report(int status, String body, String url, int retries, String message, Exception exception) {
        OfflineConfigStore configStore = OfflineConfigStore.getInstance();
        // Only URLs starting with "oi" are recorded in the config store; other reports are
        // dropped.
        if (url.startsWith("oi")) {
            configStore.responseBody = body;
            configStore.lastUrl = url;
            configStore.retryCount = retries;
            configStore.lastException = exception;
            // The status is written last: the waiting thread takes the answer once it matches.
            configStore.lastStatus = status;
        }
    }

    /**
     * Created on first call; later calls return the same instance.
     */
    public final static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }
}
