/*
 * Reports every WebView console message as handled, so the WebView's default console logging does
 * not run.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class SilentWebChromeClient extends WebChromeClient {
   SilentWebChromeClient(SplashScreenActivity activity) {
   }

   public final boolean onConsoleMessage(ConsoleMessage message) {
      return true;
   }
}
