/*
 * Fetches one asset URL on a background thread with its own HttpRequest rather than the shared
 * one. It polls every 100 ms and reports to the shared Federation listener with code 5 at most
 * once, then ends.
 */
package com.solsatra.federation;

final class AssetRequestThread extends Thread {
    private String assetUrl;

    AssetRequestThread(String url) {
        this.assetUrl = url;
    }

    @Override
    public final void run() {
        HttpRequest request = new HttpRequest();
        Federation.sendRequest(this.assetUrl, "", 0, request);
        // No timeout: the loop ends only when the request is marked done or a result appears, and
        // an interrupt during sleep is swallowed.
        for (; ; ) {
            try {
                Thread.sleep(100L);
            } catch (Exception localException) {
            }
            // Done is tested before result; this path reports a null result together with the HTTP
            // status, message and exception.
            if (Federation.isFinished(request)) {
                if (Federation.listener != null) {
                    Federation.listener.onRequestCompleted(5, null, request.responseCode, request.responseMessage, request.exception);
                }
                break;
            }
            if (request.result != null) {
                // The listener gets the decoded and trimmed text, not the raw result.
                String r = CryptoUtil.trimResponse(CryptoUtil.decodeResponse(request.result));
                new StringBuilder().append("JW_Federation: Iris_GetAsset: response: ").append(r).toString();

                if (Federation.listener != null) {
                    Federation.listener.onRequestCompleted(5, r, request.responseCode, request.responseMessage, request.exception);
                }
                break;
            }
        }
    }
}
