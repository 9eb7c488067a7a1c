package com.solsatra.federation;

final class AssetRequestThread extends Thread {
    private String assetUrl;

    AssetRequestThread(String url) {
        this.assetUrl = url;
    }

    @Override
    public final void run() {
        Federation.request = new HttpRequest();
        Federation.sendRequest(this.assetUrl, "", 0, Federation.request);
        for (; ; ) {
            try {
                Thread.sleep(100L);
            } catch (Exception localException) {
            }
            if (Federation.isFinished(Federation.request)) {
                if (Federation.listener != null) {
                    Federation.listener.onRequestCompleted(5, null, Federation.request.responseCode, Federation.request.responseMessage, Federation.request.exception);
                }
                Federation.resetRequest();
                break;
            }
            if (Federation.request.result != null) {
                String r = CryptoUtil.trimResponse(CryptoUtil.decodeResponse(Federation.request.result));
                new StringBuilder().append("JW_Federation: Iris_GetAsset: response: ").append(r).toString();

                if (Federation.listener != null) {
                    Federation.listener.onRequestCompleted(5, r, Federation.request.responseCode, Federation.request.responseMessage, Federation.request.exception);
                }
                Federation.resetRequest();
                break;
            }
        }
    }
}
