package com.solsatra.android.GAND.GloftTCMF;

import android.content.Context;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.iap.utils.IapPrefs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The welcome page: a borderless dialog over the game that shows the page downloaded at start.
 * Its statics hold the download's state, which the loader and the waiter share.
 */
public final class SplashScreenActivity extends Dialog {
   /** 0: no welcome page; 1: loading it; 2: shown. */
   public static final int STATE_NONE = 0, STATE_LOADING = 1, STATE_SHOWN = 2;

   static SplashScreenActivity welcomeDialog;
   static volatile boolean welcomeBusy;
   static int languageIndex;
   /** The page's language codes by the game's language index, as the redirect URLs use them. */
   public static String[] languageCodes = {"en", "de", "fr", "it", "es", "br", "en", "ja", "zh", "ko", "ru", "en", "pl", "en", "en", "th", "vi"};
   static int screenWidth, screenHeight, welcomeWidth, welcomeHeight;
   static String welcomeUrl;
   static String welcomeUrlTemplate;
   static String welcomePagePath = "";
   static boolean showWelcome, welcomeFailed, welcomePageReady;
   /** True while the page is on screen. */
   public static boolean running;
   private static int state;
   /** The game's loading progress, and the least progress its splash waits for. */
   private static int progress, minProgress;

   SplashScreenActivity(Context context, int theme) {
      super(context, theme);
   }

   /** Downloads the welcome page in the game's language, then shows it unless the download failed. */
   public static void loadWelcome(final int language) {
      welcomeUrlTemplate = AppContext.getContext().getString(R.string.welcome_url);
      setWelcomeLoading(true);
      new Thread(new Runnable() {
         public void run() {
            new WelcomePageLoader(language).run();
            new WelcomeWaiter().run();
         }
      }).start();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WebView page = new WebView(getContext());
      page.setOnLongClickListener(new LongClickBlocker(this));
      page.setWebChromeClient(new SilentWebChromeClient(this));
      page.setWebViewClient(new WelcomeLinkHandler(AppContext.getActivity()));
      setContentView(page, new ViewGroup.LayoutParams(welcomeWidth, welcomeHeight));
      if(welcomePageReady) {
         page.loadUrl("file://" + welcomePagePath);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      running = true;
      state = STATE_SHOWN;
   }

   @Override
   protected void onStop() {
      running = false;
      state = STATE_NONE;
      super.onStop();
   }

   /** A paying user: one whose purchase has an order id. */
   static boolean isPau() {
      String order = IapPrefs.getOrderId();
      return order != null && order.length() > 0;
   }

   /** Deletes what the folder holds. */
   static void clearDirectory(File dir) {
      File[] files = dir.listFiles();
      if(files != null) {
         for(File file : files) {
            if(file.isDirectory()) {
               clearDirectory(file);
            }
            file.delete();
         }
      }
   }

   static void setWelcomeLoading(boolean loading) {
      if(loading) {
         state = STATE_LOADING;
      } else if(state == STATE_LOADING) {
         state = running ? STATE_SHOWN : STATE_NONE;
      }
   }

   /**
    * Where a "link:" of the page leads: the target its server redirects to, or null when it
    * answers without a redirect.
    */
   static String resolveLink(Activity activity, String url) {
      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("link:", "")).openConnection();
         connection.setInstanceFollowRedirects(false);
         String target = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
         connection.disconnect();
         return target;
      } catch (Exception e) {
         return null;
      }
   }

   public static void setMode(int minProgress) {
      SplashScreenActivity.minProgress = minProgress;
   }

   public static void setProgress(int progress) {
      SplashScreenActivity.progress = progress;
   }

   public static int getState() {
      return state;
   }
}
