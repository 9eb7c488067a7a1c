package com.solsatra.android.wrapper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the redirect (IGP) URL in the given language, as the game does after a Facebook share; the
 * kind of share is not sent.
 */
final class DownloadTask implements Runnable {
    private final int language;

    DownloadTask(int language, int kind) {
        this.language = language;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(IgpUrlBuilder.buildLocalizedUrl(IgpUrlBuilder.igpUrl, language)).openConnection();
            connection.setConnectTimeout(IgpUrlBuilder.timeoutMillis);
            connection.setReadTimeout(IgpUrlBuilder.timeoutMillis);
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
        }
    }
}
