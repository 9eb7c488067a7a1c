/*
 * Downloads the welcome page for one language and publishes the result in static fields of
 * SplashScreenActivity. run first claims the welcomeBusy flag and sizes the page to the screen. It
 * then fills the URL template with locale, device and ID values, encrypts the query with
 * AesStrings, and downloads welcome.html through Hud into a cleared welcome folder. Clearing
 * welcomeBusy at the end releases WelcomeWaiter and any loader waiting to start.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.AesStrings;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;

import java.io.File;
import java.util.Locale;

final class WelcomePageLoader implements Runnable {
   private int languageIndex;

   WelcomePageLoader(int languageIndex) {
      this.languageIndex = languageIndex;
   }

   public final void run() {
      // Only one load runs at a time. This polls every 100 ms until the running load clears the
      // flag, then takes it under the lock, so two loads can't both pass.
      while(true) {
         synchronized(WelcomePageLoader.class) {
            if(!SplashScreenActivity.welcomeBusy) {
               SplashScreenActivity.welcomeBusy = true;
               break;
            }
         }

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }
      }

      SplashScreenActivity.languageIndex = this.languageIndex;
      // An index outside languageCodes, such as -1 or languageCodes.length, falls back to 0.
      if(SplashScreenActivity.languageIndex < 0 || SplashScreenActivity.languageIndex >= SplashScreenActivity.languageCodes.length) {
         SplashScreenActivity.languageIndex = 0;
      }

      String deviceId = AppContext.getDeviceId();
      String country = Locale.getDefault().getCountry();
      String device = Build.MANUFACTURER + "_" + Build.MODEL;
      String firmware = Build.VERSION.RELEASE;
      Display display = ((WindowManager)AppContext.getContext().getSystemService("window")).getDefaultDisplay();
      SplashScreenActivity.screenHeight = display.getHeight();
      SplashScreenActivity.screenWidth = display.getWidth();
      // The page may use up to 80% of the screen width and 83.5% of its height.
      int maxWidth = Math.round(SplashScreenActivity.screenWidth * 0.8F);
      int maxHeight = Math.round(SplashScreenActivity.screenHeight * 0.835F);
      SplashScreenActivity.welcomeHeight = 0;
      SplashScreenActivity.welcomeWidth = 0;
      // The ratio is width per height: about 1.51 by default and about 0.66 when
      // GameConfig.screenOrientation is exactly "portrait".
      float aspectRatio = 1.5079365F;
      if(GameConfig.screenOrientation.compareTo("portrait") == 0) {
         aspectRatio = 0.6631579F;
      }

      // Grow the page size at a fixed aspect ratio until it no longer fits the screen area
      while(SplashScreenActivity.welcomeWidth <= maxWidth && SplashScreenActivity.welcomeHeight <= maxHeight) {
         // The test runs before each step, so the final size overshoots by one step. On a
         // 1920x1080 landscape screen the limits are 1536 and 902. The height reaches 902 with
         // width 1360, then the loop steps once more to 903 by 1362 and stops.
         ++SplashScreenActivity.welcomeHeight;
         SplashScreenActivity.welcomeWidth = Math.round((float)SplashScreenActivity.welcomeHeight * aspectRatio);
      }

      // Each replace swaps every literal occurrence of its placeholder, and a placeholder absent
      // from the template is skipped.
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrlTemplate;
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("VERSION", javax.microedition.c.f.asW);
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("LANG", SplashScreenActivity.languageCodes[SplashScreenActivity.languageIndex]);
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("COUNTRY", country);
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("FROM", javax.microedition.c.f.a((String)null, "GAME-IGP-CODE"));
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("DEVICE", device);
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("FIRMWARE", firmware);
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("ANDROIDID", AppContext.getAndroidId());
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("UDIDPHONE", deviceId);
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("HDIDFV", AppContext.getHdidfv());
      // Spaces are stripped from the whole URL, including those inside the manufacturer, model and
      // other substituted values.
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replaceAll(" ", "");
      // These parameters are appended after substitution and before the split, so they end up
      // inside the encrypted query.
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl + "&width=" + SplashScreenActivity.welcomeWidth;
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl + "&height=" + SplashScreenActivity.welcomeHeight;
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl + "&dl=" + 1;
      SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl + "&ingamebrowser=1";
      StringBuilder builder = (new StringBuilder()).append(SplashScreenActivity.welcomeUrl);
      String pauParam = "&is_pau=0";
      if(SplashScreenActivity.isPau()) {
         pauParam = "&is_pau=1";
      }

      SplashScreenActivity.welcomeUrl = builder.append(pauParam).toString();
      // The query string is sent encrypted in a single "data" parameter
      String[] urlParts = SplashScreenActivity.welcomeUrl.split("[?]");
      // The URL must contain a '?', or urlParts[1] throws. Text after a second '?' is not carried
      // over.
      SplashScreenActivity.welcomeUrl = urlParts[0] + "?data=" + AesStrings.encrypt(urlParts[1]) + "&enc=1";
      String welcomeDir;
      // The page goes in app-specific external storage when it is mounted and in internal files
      // otherwise. WelcomeWaiter picks the same folder by the same test.
      if(Environment.getExternalStorageState().equals("mounted")) {
         welcomeDir = AppContext.getContext().getExternalFilesDir((String)null) + "/" + "welcome";
      } else {
         welcomeDir = AppContext.getContext().getFilesDir() + "/" + "welcome";
      }

      // Emptying the folder first keeps an earlier page from being taken for this one.
      SplashScreenActivity.clearDirectory(new File(welcomeDir));
      // These flags start optimistic. Only a reported download failure changes them, and then
      // showWelcome is taken from the downloader.
      SplashScreenActivity.showWelcome = true;
      SplashScreenActivity.welcomeFailed = false;

      // An exception from Hud is swallowed, which leaves showWelcome true, welcomeFailed false and
      // welcomePageReady as it was.
      try {
         Hud downloader = new Hud(SplashScreenActivity.welcomeUrl, welcomeDir, "welcome.html");
         downloader.download();
         if(!downloader.failed) {
            SplashScreenActivity.welcomePagePath = welcomeDir + "/" + "welcome.html";
            SplashScreenActivity.welcomePageReady = true;
         } else {
            SplashScreenActivity.welcomePageReady = false;
            SplashScreenActivity.welcomePagePath = "";
            SplashScreenActivity.welcomeFailed = true;
            SplashScreenActivity.showWelcome = downloader.showWelcome;
         }
      } catch (Exception e) {
      }

      // Clearing the flag lets the next waiting loader in and ends WelcomeWaiter's wait.
      SplashScreenActivity.welcomeBusy = false;
   }
}
