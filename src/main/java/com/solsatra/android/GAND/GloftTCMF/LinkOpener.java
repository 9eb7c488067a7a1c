/*
 * Resolves a link through SplashScreenActivity for the parent's activity and falls back to the raw
 * url when that yields null.
 */
package com.solsatra.android.GAND.GloftTCMF;

final class LinkOpener implements Runnable {
   private String url = null;
   private WelcomeLinkHandler parent;

   LinkOpener(WelcomeLinkHandler parent, String url) {
      this.parent = parent;
      this.url = url;
   }

   public final void run() {
      String resolved = SplashScreenActivity.resolveLink(this.parent.activity, this.url);
      if(resolved == null) {
         resolved = this.url;
      }

      // replace removes every "link:" occurrence, not only a leading one.
      WelcomeLinkHandler.openLink(resolved.replace("link:", ""));
   }
}
