/*
 * Waits until no welcome page load is running. It then either just ends the loading state or
 * publishes the page path and posts WelcomeDialog to the UI thread. It relies on WelcomePageLoader
 * setting showWelcome and welcomeFailed before clearing welcomeBusy.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.os.Environment;

import com.solsatra.android.wrapper.AppContext;

final class WelcomeWaiter implements Runnable {
   public final void run() {
      // The flag is polled every 50 ms without the loader's lock. If no load is running, the wait
      // passes straight through and the flags from the last load are used.
      while(SplashScreenActivity.welcomeBusy) {
         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }
      }

      String welcomeDir;
      if(Environment.getExternalStorageState().equals("mounted")) {
         welcomeDir = AppContext.getContext().getExternalFilesDir((String)null) + "/" + "welcome";
      } else {
         welcomeDir = AppContext.getContext().getFilesDir() + "/" + "welcome";
      }

      if(!SplashScreenActivity.showWelcome) {
         SplashScreenActivity.setWelcomeLoading(false);
      } else {
         if(!SplashScreenActivity.welcomeFailed) {
            SplashScreenActivity.welcomePagePath = welcomeDir + "/" + "welcome.html";
            SplashScreenActivity.welcomePageReady = true;
         } else {
            SplashScreenActivity.welcomePageReady = false;
            SplashScreenActivity.welcomePagePath = "";
         }

         AppContext.getActivity().runOnUiThread(new WelcomeDialog(this));
         // The loading state is cleared right after posting, so the dialog may not yet be on
         // screen when it drops.
         SplashScreenActivity.setWelcomeLoading(false);
      }
   }
}
