/*
 * Returns the given string as passed, null and "" included.
 */
package com.solsatra.android.GAND.GloftTCMF;

public final class StringUtil extends Config {
   public static String normalizeString(String value) {
      if(value != null && value.equals("")) {
      }

      return value;
   }
}
