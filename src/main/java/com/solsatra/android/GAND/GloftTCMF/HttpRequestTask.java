/*
 * Wraps one HttpConnection, created with this task as its owner, and turns its result into a
 * single callback to the EventSender in listener. handleResponse runs at most once. It classifies
 * responseCode, applies any server-requested delay to the sender and notifies the listener, then
 * closes and drops the connection so later calls do nothing. Non-200 replies are also reported
 * through manager with the listener's packageUuid.
 */
package com.solsatra.android.GAND.GloftTCMF;

public final class HttpRequestTask {
   GameEngine manager = null;
   EventSender listener = null;
   String pendingUrl;
   HttpConnection connection;
   String baseUrl;
   boolean completed;

   public HttpRequestTask(String baseUrl) {
      this.baseUrl = baseUrl;
      this.connection = new HttpConnection(this);
   }

   private void notifyListener(String response, boolean success) {
      if(this.listener != null) {
         this.listener.onResponse(response, success);
      }

   }

   final void handleResponse() {
      // Returns early once completed is set, when the connection was cancelled, or after an
      // earlier run has nulled connection at the end.
      if(this.connection != null && !this.completed && !this.connection.cancelled) {
         String response = null;
         // A responseCode of 0 or below leaves response null and takes the failure branch.
         // Otherwise the code becomes its decimal text: 200 gives "200" and succeeds, while 503
         // takes the last branch.
         if(this.connection.responseCode > 0) {
            response = String.valueOf(this.connection.responseCode);
         }

         if(response == null) {
            AppLogger.log("RESPONSE NULL CONNECTION FAILED >>>>>>>>>>> Response code: " + this.connection.responseCode);
            this.notifyListener(response, false);
         } else if(response.indexOf("200") != -1) {
            AppLogger.log("RESPONSE OK CONNECTION SUCCESS >>>>>>>>>>> " + response);
            int delaySeconds = this.connection.delaySeconds;
            // A positive delaySeconds, such as 30, sets the sender's pauseSeconds to 30 and
            // restarts its tick clock from now.
            if(this.listener != null && delaySeconds > 0) {
               EventSender sender = this.listener;
               sender.pauseSeconds = delaySeconds;
               sender.lastTickTime = EventSender.getMilliseconds();
               AppLogger.log("[Network]: (!) ETS has delayed sending for " + sender.pauseSeconds + " second(s).");
            }

            this.notifyListener(response, true);
         } else {
            AppLogger.log("RESPONSE FAILED >>>>>>>>>>> " + response + " Response code: " + this.connection.responseCode);
            // This branch reads listener.packageUuid, so a non-200 reply needs a listener set,
            // unlike notifyListener, which tolerates null.
            this.manager.reportError(1405, "[Connection]: (!) Received non-200 HTTP status code! Code was: " + this.connection.responseCode, this.listener.packageUuid);
            this.notifyListener(response, false);
         }

         this.completed = true;
         if(this.pendingUrl != null) {
            this.pendingUrl = null;
         }

         this.connection.close();
         this.connection = null;
      }
   }

   final void reportError(int code, String message) {
      // Both manager and listener must be set before this is called.
      this.manager.reportError(code, message, this.listener.packageUuid);
   }
}
