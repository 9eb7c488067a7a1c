/*
 * Static, non-final settings shared across the program. Any class can read them, and an assignment
 * at runtime changes the value that every later reader sees.
 */
package com.solsatra.android.GAND.GloftTCMF;

public class Config {
   public static int limit = 99;
   public static int connectTimeoutMs = 5000;
   public static int maxEntries = 20;
   public static int maxAttempts = 3;
   public static int readTimeoutMs = 30000;
   public static int retryDelayMs = 3000;
   public static boolean DEBUG = false;
   public static int requestTimeoutMs = 5000;
   public static boolean enableLogs = false;
   public static boolean enableTracing = false;
   public static int intervalSeconds = 60;
}
