/*
 * Runs on the UI thread. It creates the welcome dialog as a SplashScreenActivity built with the
 * no-border theme, stores it in SplashScreenActivity.welcomeDialog, gives its window a fully
 * transparent background and shows it.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.graphics.drawable.ColorDrawable;

import com.solsatra.android.wrapper.AppContext;

final class WelcomeDialog implements Runnable {
   WelcomeDialog(WelcomeWaiter waiter) {
   }

   public final void run() {
      SplashScreenActivity.welcomeDialog = new SplashScreenActivity(AppContext.getContext(), R.style.NoBorderDialogTheme);
      SplashScreenActivity.welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      SplashScreenActivity.welcomeDialog.show();
   }
}
