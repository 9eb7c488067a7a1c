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

    /** An answer of the online services: the operation, its body, the request's tag, the HTTP status. */
    public static void report(int operation, String body, String tag, int httpStatus, String message, Exception exception) {
        OfflineConfigStore configStore = OfflineConfigStore.getInstance();
        // Only tags starting with "oi" are recorded in the config store; other reports are
        // dropped.
        if (tag.startsWith("oi")) {
            configStore.lastOp = operation;
            configStore.responseBody = body;
            configStore.lastTag = tag;
            configStore.httpStatus = httpStatus;
            configStore.lastException = exception;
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
