/*
 * Consumes every long press by returning true, so the view's default long-press handling never
 * runs.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener {
   LongClickBlocker(SplashScreenActivity activity) {
   }

   public final boolean onLongClick(View view) {
      return true;
   }
}
