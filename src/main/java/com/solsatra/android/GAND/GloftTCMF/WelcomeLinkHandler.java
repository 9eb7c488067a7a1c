package com.solsatra.android.GAND.GloftTCMF;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.wrapper.AppContext;

/**
 * Takes the links of the welcome page out of the page: each is resolved off the UI thread and
 * opened in the browser, and the welcome page closes.
 */
final class WelcomeLinkHandler extends WebViewClient {
   final Activity activity;

   WelcomeLinkHandler(Activity activity) {
      this.activity = activity;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      new Thread(new LinkOpener(this, url)).start();
      return true;
   }

   static void openLink(final String url) {
      final Activity activity = AppContext.getActivity();
      activity.runOnUiThread(new Runnable() {
         public void run() {
            if(SplashScreenActivity.welcomeDialog != null) {
               SplashScreenActivity.welcomeDialog.dismiss();
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
         }
      });
   }
}
