package com.solsatra.android.GAND.GloftTCMF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the welcome page into a file of the given folder. A failed download leaves no page and
 * nothing to show.
 */
final class Hud {
    private final String url;
    private final String dir;
    private final String fileName;
    boolean failed;
    boolean showWelcome;

    Hud(String url, String dir, String fileName) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }

    /** Blocks until the page is saved or the download failed. */
    void download() {
        failed = true;
        showWelcome = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                new File(dir).mkdirs();
                try (InputStream in = connection.getInputStream();
                        FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                failed = false;
                showWelcome = true;
            }
            connection.disconnect();
        } catch (Exception e) {
        }
    }
}
