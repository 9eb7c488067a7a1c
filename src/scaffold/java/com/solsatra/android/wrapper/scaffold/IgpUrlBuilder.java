package com.solsatra.android.wrapper;

/**
 * Scaffold: the member of src/main's IgpUrlBuilder that SocialNetwork_Facebook calls, while that
 * file is still left out of the build (push, welcome page, IGP). Its body starts the IGP ping's
 * DownloadTask, which that part writes, so this copy does nothing. The file stands in its own
 * folder so that IgpUrlBuilder.java's exclude, a path, does not leave it out. It goes when
 * IgpUrlBuilder joins.
 */
public final class IgpUrlBuilder
{
    public static void startDownload(final int n, final int n2) {
    }
}
