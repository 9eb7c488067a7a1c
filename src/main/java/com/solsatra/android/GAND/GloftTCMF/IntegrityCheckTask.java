/*
 * Compares the size of an entry in the packaged APK with a stored expected value. After a random
 * delay from IntegrityChecker, run reads a stored value keyed by keyNameBytes, XORs it with the
 * int built from xorMaskBytes, and compares the result with the size of the entry named by
 * fileNameBytes. On a mismatch it starts ActivityClearAllTasks with a true boolean extra named by
 * extraKeyBytes, with calls on javax.microedition.c.f.asJ before and after.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.content.Intent;
import android.os.Build;

import com.solsatra.android.wrapper.ApkZipReader;
import com.solsatra.android.wrapper.AppContext;

public final class IntegrityCheckTask implements Runnable {
   private IntegrityChecker state = null;

   public IntegrityCheckTask(IntegrityChecker checker) {
      this.state = checker;
   }

   public final void run() {
      try {
         // The delay lies between 0 and 89.9 seconds. An interrupt only ends the wait early, and
         // the check still runs.
         Thread.sleep(IntegrityChecker.randomDelayMillis());
      } catch (InterruptedException e) {
      }

      String storedValue = javax.microedition.c.f.a(javax.microedition.c.f.asK, new String(this.state.keyNameBytes));
      long expected = 0L;
      // A missing or non-numeric stored value leaves expected at 0, so the check then fails for
      // any entry whose size is not 0.
      if(storedValue != null) {
         try {
            expected = Long.parseLong(storedValue) ^ (long)IntegrityChecker.bytesToInt(this.state.xorMaskBytes);
         } catch (NumberFormatException e) {
         }
      }

      // The packaged code does not match the stored value: close everything and exit
      if(ApkZipReader.getInstance().getEntrySize(new String(this.state.fileNameBytes)) != expected) {
         IntegrityChecker.decode(this.state, this.state.scrambledBlob);

         try {
            javax.microedition.c.f.asJ.yL();
            // On SDK versions below 15 the call is repeated after 500 ms. A failure in that retry
            // is ignored and the intent is still sent, while a failure elsewhere in this block
            // skips the rest of it.
            if(Build.VERSION.SDK_INT < 15) {
               try {
                  Thread.sleep(500L);
                  javax.microedition.c.f.asJ.yL();
               } catch (Exception e) {
               }
            }

            Intent intent = new Intent(AppContext.getActivity(), ActivityClearAllTasks.class);
            intent.addFlags(276856832);
            intent.putExtra(new String(this.state.extraKeyBytes), true);
            AppContext.getActivity().startActivity(intent);
         } catch (Exception e) {
         }

         try {
            // The final call comes at least 500 ms after the activity start is requested, and it
            // runs even if that request threw.
            Thread.sleep(500L);
         } catch (Exception e) {
         }

         javax.microedition.c.f.asJ.yO();
      }

   }
}
