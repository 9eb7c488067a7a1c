/*
 * Requests a global device ID from a server and keeps gdid on disk between runs. assignGlobalId
 * copies the platform, OS version and hardware identifiers from the GameEngine in manager into
 * private fields once. It then builds an assign_global_id request against baseUrl with clientId
 * and hands it to sendRequest, which reuses one HttpConnection. manager, baseUrl and clientId must
 * be set before the first assignGlobalId call. saveGlobalDeviceIds and loadGlobalDeviceIds write
 * and read gdid, encrypted with GameEngine.cipherKey, in the "glot_gdid" file, and isValidGdid
 * checks a value's format.
 */
package com.solsatra.android.GAND.GloftTCMF;

public final class GlobalDeviceIdManager {
   static boolean initialized = false;
   static boolean useDefault = false;
   GameEngine manager;
   String baseUrl;
   String clientId;
   private String platform;
   private String osVersion;
   private String androidId;
   private String serialNumber;
   private String hdidfv;
   private String imei;
   private String macAddress;
   String gdid;
   boolean saved;
   boolean loaded;
   boolean pending;
   private boolean identityReady;
   boolean enabled;
   int state;
   int errorCode;
   int requestType;
   long timestamp;
   static int retryLimit = 15;
   HttpConnection request = null;

   public GlobalDeviceIdManager() {
      this.gdid = "";
      this.platform = "";
      this.osVersion = "";
      this.androidId = "";
      this.serialNumber = "";
      this.hdidfv = "";
      this.imei = "";
      this.macAddress = "";
      this.saved = false;
      this.loaded = false;
      this.pending = false;
      this.identityReady = false;
      this.enabled = true;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   private void sendRequest(String url, String params) {
      // The connection is created on first use and reused by every later request from this
      // manager.
      if(this.request == null) {
         this.request = new HttpConnection();
      }

      this.state = 1;
      this.request.execute(url, params);
   }

   /**
    * Accepts only 1 to 20 ASCII digits. "12345" passes, "" and a 21-digit string fail on length,
    * and "12a" or "-1" fail at the first non-digit. A null value throws on length() before any
    * check.
    */
   static boolean isValidGdid(String value) {
      int length = value.length();
      if(!value.isEmpty() && length <= 20) {
         for(int index = 0; index < length; ++index) {
            char current = value.charAt(index);
            if(current < '0' || current > '9') {
               AppLogger.log("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, gdid contains non numerical character! GDID: " + value);
               return false;
            }
         }

         return true;
      }

      AppLogger.log("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, empty or too long! GDID: " + value);
      return false;
   }

   final int assignGlobalId() {
      // The identity fields are filled from manager only once, and later calls reuse them, so
      // changes to the manager's values after the first call are not picked up.
      if(!this.identityReady) {
         this.platform = "android";
         this.osVersion = this.manager.deviceVersion;
         this.androidId = this.manager.aid;
         this.serialNumber = GameEngine.serialNumber();
         this.hdidfv = this.manager.hdidfv;
         this.imei = this.manager.imei;
         this.macAddress = this.manager.macAddress;
         // Missing identifiers are stored as "" so that the query building below never
         // concatenates null.
         if(this.androidId == null) {
            this.androidId = "";
         }

         if(this.hdidfv == null) {
            this.hdidfv = "";
         }

         if(this.imei == null) {
            this.imei = "";
         }

         if(this.serialNumber == null) {
            this.serialNumber = "";
         }

         if(this.macAddress == null) {
            this.macAddress = "";
         }

         this.identityReady = true;
      }

      String platform = this.platform;
      String osVersion = this.osVersion;
      String androidId = this.androidId;
      String hdidfv = this.hdidfv;
      String imei = this.imei;
      String serialNumber = this.serialNumber;
      String macAddress = this.macAddress;
      this.errorCode = 8001;
      // The parameters travel as a separate string with raw values and no URL encoding, in the
      // fixed order cid, source, device_type, device_version, aid, mac, hdidfv, imei, sn.
      String url = this.baseUrl + "/assign_global_id/" + "?";
      String params = "cid" + "=" + this.clientId;
      params = params + "&" + "source" + "=" + "JavaGlot_320";
      if(platform != null && platform != "") {
         params = params + "&" + "device_type" + "=" + platform;
      }

      if(osVersion != null && osVersion != "") {
         params = params + "&" + "device_version" + "=" + osVersion;
      }

      if("" != "") {
         params = params + "&" + "idfv" + "=" + "";
      }

      if("" != "") {
         params = params + "&" + "idfa" + "=" + "";
      }

      if(androidId != null && androidId != "") {
         params = params + "&" + "aid" + "=" + androidId;
      }

      if(macAddress != null && macAddress != "") {
         params = params + "&" + "mac" + "=" + macAddress;
      }

      if(hdidfv != null && hdidfv != "") {
         params = params + "&" + "hdidfv" + "=" + hdidfv;
      }

      if(imei != null && imei != "") {
         params = params + "&" + "imei" + "=" + imei;
      }

      if(serialNumber != null && serialNumber != "") {
         params = params + "&" + "sn" + "=" + serialNumber;
      }

      this.sendRequest(url, params);
      // Returns 0 whatever the request does later.
      return 0;
   }

   final void saveGlobalDeviceIds() {
      try {
         // The ciphertext string becomes bytes in the platform default charset. A false return
         // from writeFile is only logged, and any exception is logged and not rethrown, so callers
         // get no signal of failure.
         boolean written = AppLogger.writeFile("glot_gdid", GameEngine.encrypt(this.gdid, GameEngine.cipherKey).getBytes());
         if(!written) {
            AppLogger.log("GlobalDeviceIDManager.SaveGlobalDeviceIds: cannot save 'glot_gdid' file!!!");
         }
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   final boolean loadGlobalDeviceIds() {
      // This local shadows the loaded field, which this method leaves unchanged, so callers must
      // use the return value.
      boolean loaded = false;

      try {
         byte[] data = AppLogger.readFile("glot_gdid");
         if(data != null) {
            String encrypted = AppLogger.bytesToString(data, 0);
            // The decrypted value replaces gdid without passing through isValidGdid. A missing
            // file or any exception returns false and leaves gdid as it was.
            this.gdid = GameEngine.decrypt(encrypted, GameEngine.cipherKey);
            loaded = true;
         } else {
            AppLogger.log("GlobalDeviceIDManager.LoadGlobalDeviceIds: data == null!!!");
         }
      } catch (Exception e) {
         AppLogger.logException(e);
      }

      return loaded;
   }
}
