/*
 * Pairs an id and a type with a JSONObject that both constructors start empty, and prints as that
 * object's JSON text.
 */
package com.solsatra.android.GAND.GloftTCMF;

import org.json.JSONObject;

public final class JsonResult {
   public int id;
   public int type;
   public JSONObject json;

   public JsonResult() {
      this.json = new JSONObject();
   }

   public JsonResult(int id, int type) {
      this.id = id;
      this.type = type;
      this.json = new JSONObject();
   }

   public final String toString() {
      return this.json.toString();
   }
}
