package com.solsatra.android.wrapper;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of the game's own package file (the APK the application was installed from).
 */
public final class ApkZipReader {
    private static ApkZipReader instance;

    public static ApkZipReader getInstance() {
        if (instance == null) {
            instance = new ApkZipReader();
        }
        return instance;
    }

    private ZipFile open() throws Exception {
        return new ZipFile(AppContext.getContext().getApplicationInfo().sourceDir);
    }

    /** The entry's uncompressed size, or -1 when the package can't be read or has no such entry. */
    public long getEntrySize(String name) {
        try {
            ZipFile zip = open();
            ZipEntry entry = zip.getEntry(name);
            zip.close();
            return entry == null ? -1 : entry.getSize();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The number of entries, or -1 when the package can't be read. */
    public long getEntryCount() {
        try {
            ZipFile zip = open();
            int count = zip.size();
            zip.close();
            return count;
        } catch (Exception e) {
            return -1;
        }
    }
}
