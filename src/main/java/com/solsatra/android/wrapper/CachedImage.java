package com.solsatra.android.wrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the IGP loading page in the background and keeps it in the file "igp_loading" of the
 * game's files, for the IGP screen to show without waiting.
 */
final class CachedImage implements Runnable {
    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(IgpUrlBuilder.buildUrl(IgpUrlBuilder.igpLoadingUrl)).openConnection();
            connection.setConnectTimeout(IgpUrlBuilder.timeoutMillis);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                File file = new File(AppContext.getContext().getFilesDir(), "igp_loading");
                try (in; FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // A partial page is not kept.
                    file.delete();
                    throw e;
                }
            }
            connection.disconnect();
        } catch (Exception e) {
        }
    }
}
