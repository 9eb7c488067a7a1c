/*
 * Builds form-style query strings for each type of billing-server request, sends them through one
 * HttpRequestThread, and reads the text that thread collects. Each send method cancels the
 * thread's current request, builds the parameters, sets resultCode to -100 and records requestTime
 * before sending. Callers then poll one of the check or parseResult methods; these report the
 * request as still pending while the thread is running and set resultCode once it stops. Most
 * response readers split the text into pipe-separated fields with splitField, with SUCCESS or
 * FAILURE in field 0; parseServiceKeys and parseJsonData read JSON instead. deviceInfo and
 * statusMessage are static, so every instance shares them.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one request thread. The resultCode values set here are -100 while in flight, 0
 * for success, 40 for a failed or unreadable response, -2 for a timeout, -1000 from
 * checkResultNeg, or a number taken from a FAILURE response.
 */
public final class IapRequest {
    /**
     * Static, so each new instance overwrites the value set by earlier instances.
     */
    private static DeviceInfo deviceInfo;
    /**
     * Reset to null by every construction, then left as empty or trimmed text once the request
     * thread has been built.
     */
    public static String statusMessage = null;
    
    
    /**
     * Holds the object from the last parseJsonData call, or null when that call got empty or
     * malformed text.
     */
    private JSONObject jsonData = null;
    private String url;
    private HttpRequestThread connection;
    /**
     * Every send method sets this to -100 and the polling methods replace it; when the thread
     * reports failure they leave it untouched, so it can stay -100.
     */
    public  int  resultCode;
    /**
     * Milliseconds at the last send; checkPending measures its 10-second limit from here and
     * zeroes it on timeout.
     */
    public long  requestTime;
    String extraA = null;
    String extraB = null;
    
    /**
     * Delegates to init with an empty imei string.
     */
    public IapRequest(DeviceInfo aprefs, boolean async) {
        init(aprefs, true, "");
    }
    
    /**
     * Same as the two-argument constructor, but hands imei on to the request thread.
     */
    public IapRequest(DeviceInfo aprefs, boolean async, String imei) {
        init(aprefs, true, imei);
    }
    
    /**
     * Any exception, such as one raised for a null value, makes this return the input unchanged,
     * so a null value reaches the query as the text null.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
    
    private void init(DeviceInfo aprefs, boolean async, String imei) {
        // Overwrites the static field that all instances share.
        deviceInfo = aprefs;         
        statusMessage = null;
        
        if (url != null && url.length() != 0) {
            
            url = url.trim();
        }
        
                
        // The thread keeps a reference to this request, and every later send on this instance
        // reuses it.
        connection = new HttpRequestThread(this, async, imei);
        
        // Normalizes statusMessage after the thread is built: null becomes an empty string,
        // anything else is trimmed.
        if (statusMessage == null) {
            
            statusMessage = "";
        } else 
        {
            
            statusMessage = statusMessage.trim();
        }
    }
    
    /**
     * Returns the field at the given position of a separator-delimited line,
     * or null if there is no such field.
     */
    private static String splitField(String line, int index, char separator) {
        
        // Trace for "SUCCESS|12|abc": index 0 gives pos 0, lastPos 7 and "SUCCESS"; index 1 moves
        // to pos 7, lastPos 10 and returns "12"; index 2 ends with lastPos -1, widened to the
        // length 14, and returns "abc".
        int pos = 0;
        // The search starts at position 1, so a separator at position 0 is not a boundary: "|x" at
        // index 0 returns "|x" whole.
        int lastPos = line.indexOf(separator, 0 + 1);
        
        int remaining = index;
        // Each pass moves pos to the previous closing separator and finds the next one; once no
        // separator is left, lastPos becomes -1 and the following pass sets pos to -1.
        while (remaining-- > 0) {
            if (pos == -1) return null;
            pos = lastPos;
            lastPos = line.indexOf(separator, lastPos + 1);
        }
        
        // Index 3 of "SUCCESS|12|abc" arrives here with pos -1, so asking for a field past the
        // last one yields null rather than text.
        if (pos == -1) return null;
      
        // The last field runs to the end of the line.
        if (lastPos == -1) lastPos = line.length();
        
        // Only field 0 starts at pos itself; every later field starts one past its leading
        // separator.
        int ofs = index > 0 ? pos + 1 : pos;
        // Two adjacent separators, as in "A||B" at index 1, give an empty string.
        if (ofs == lastPos) return ""; 
        if (ofs > lastPos)  return null; 
        try {
            // Copies exactly lastPos minus ofs characters; for "A|BC" at index 1 that is 4 - 2 =
            // 2, giving "BC".
            char[] array = new char[lastPos - ofs];
            line.getChars(ofs, lastPos, array, 0);
            return new String(array);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    
    /**
     * Reads the static DeviceInfo state; the deviceInfo field is not consulted.
     */
    public static PurchaseState getDeviceInfo() {
        return DeviceInfo.getPurchaseState();
    }    
        
    public final void sendContentPurchase(String url, String extraData) {
        // Every send method first cancels any request the shared thread is still running before
        // reusing it.
        connection.cancel();
        
        // prepare url.
        String fullUrl =  "b=contentpurchase" + extraData;
        // For the configured verification URL the extra data is sent alone, without the
        // b=contentpurchase prefix.
        if (url.equals(AppContext.getString(R.string.k_verificationCCBillingURL))) {
            fullUrl = extraData;
        }        
        // send request
        this.resultCode = -100;
        // resultCode -100 marks the request as sent but not yet judged; requestTime starts the
        // checkPending timeout.
        this.requestTime = System.currentTimeMillis();
        connection.send(url, fullUrl);
    }
    
    /**
     * Same flow as sendContentPurchase, with the b=validatelimits prefix and no special case for
     * any URL.
     */
    public final void sendValidateLimits(String url, String extraData) {
        connection.cancel();

        // prepare url.
        String fullUrl = "b=validatelimits" + extraData;
        // send request
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        
        connection.send(url, fullUrl);      
    }
    
    /**
     * The first parameter packs its values between pipes after the resource text: price 99, game
     * G, content C and payload P give that text followed by |99|G|C|P, and the ampersand
     * parameters follow it.
     */
    public final void sendPhonePurchase(String url, String game, String content,
                                        String price, String payload, String feed, String imei, String amount) {
        connection.cancel();
        
        // prepare url.
        String fullUrl = AppContext.getString(R.string.k_getParamContentPurchase) + "|" + price + "|";        
        fullUrl = fullUrl + game + "|" + content + "|";
        
        fullUrl = fullUrl + payload;
        
        // The feed parameter is added only when feed is non-null and non-empty; imei is always
        // added, as the text null if it is null.
        if (null != feed && !feed.equals("")) {
            fullUrl = fullUrl + "&" + AppContext.getString(R.string.k_getParamD) + "=" + feed;
        }
        
        fullUrl = fullUrl + "&" + AppContext.getString(R.string.k_getParamPhoneId) + "=" + imei;
        
        // Stored preference 44 supplies the offline flag; a missing or empty value is sent as 0.
        String offlineEnabled = IapPrefs.getPrefByIndex(44);
        if ( null == offlineEnabled || offlineEnabled.equals("")) {
            offlineEnabled = "0";
        }
        
        
        fullUrl = fullUrl + "&" + AppContext.getString(R.string.k_getParamOfflineProfile) + "=" + offlineEnabled;
        
        fullUrl = fullUrl + "&v=1.1";
        
        fullUrl = fullUrl +  "&" + AppContext.getString(R.string.k_getParamAmount) + "=" + amount;
        
        // send request
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        connection.send(url, fullUrl);
    }
    
    /**
     * Values are joined as given; unlike sendNetworkInfo, nothing here goes through urlEncode.
     */
    public final void sendSignedPurchase(String url, String game,
                                         String content, String price, String money, String ggi,
                                         String gliveid, String imei, String umpVersion, 
                                         String timestamp, String feed,
                                         String sign) {
        connection.cancel();
        
        // prepare url.
        String fullUrl = AppContext.getString(R.string.k_getParamGame) + "=" + game + "&content=" + content + "&price=" + price + "&money=" + money + "&ggi="
                         + ggi + "&gliveid=" + gliveid + "&imei=" + imei + "&umpversion=" + umpVersion + 
                         "&timestamp=" + timestamp + "&" + AppContext.getString(R.string.k_getParamD) + "=" + feed + 
                         "&sign=" + sign;
        
        // send request
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        connection.send(url, fullUrl);
    }
        
        
    /**
     * Same layout as sendSignedPurchase but without umpversion and with the card fields added;
     * imeiServer goes under the k_getParamD name and nothing is URL-encoded.
     */
    public final void sendCardPurchase(String url, 
                                           String game,
                                           String contentCode,
                                           String price,
                                           String money,
                                           String ggi,
                                           String gliveid, 
                                           String imei, 
                                           String timestamp,
                                           String imeiServer, String cardNumber,
                                           String cardPwd,
                                           String cardMoney,
                                           String cardType,
                                           String sign
                                           ) {
        
            connection.cancel();
            
            // prepare url.
            String fullUrl = AppContext.getString(R.string.k_getParamGame) + "=" + game + "&content=" + contentCode + "&price=" + price + "&money=" + money + "&ggi="
                             + ggi + "&gliveid=" + gliveid + "&imei=" + imei + "&timestamp=" + timestamp + 
                             "&" + AppContext.getString(R.string.k_getParamD) + "=" + imeiServer + "&cardnumber=" + cardNumber  + "&cardpwd=" + cardPwd +
                             "&cardmoney=" + cardMoney + "&cardtype=" + cardType + "&sign=" + sign;
                        
            // send request
            this.resultCode = -100;
            this.requestTime = System.currentTimeMillis();
            connection.send(url, fullUrl);
    }       
    
    /**
     * Refreshes SIM and network details first so the query carries current values, then cancels
     * the thread and builds the device report.
     */
    public final void sendNetworkInfo(String url) {
        // get information
        DeviceInfo.refreshSimInfo();
        DeviceInfo.refreshNetworkInfo();

        // close the connection
        connection.cancel();
        // Free-text values go through urlEncode, while roaming, user key, age and game type are
        // appended raw.
        String fullUrl = AppContext.getString(R.string.k_getParamGame) + "="
                         + urlEncode(BillingManager.getGameCodeIgp()) + "&"
                         + AppContext.getString(R.string.k_getParamNetworkCountryIso) + "="
                         + urlEncode(DeviceInfo.getNetworkCountryIso()) + "&"
                         + AppContext.getString(R.string.k_getParamNetworkOperator) + "="
                         + urlEncode(DeviceInfo.getNetworkOperator()) + "&"
                         + AppContext.getString(R.string.k_getParamNetworkOperatorName) + "="
                         + urlEncode(DeviceInfo.getNetworkOperatorName()) + "&"
                         + AppContext.getString(R.string.k_getParamSimCountryIso) + "="
                         + urlEncode(DeviceInfo.getSimCountryIso()) + "&"
                         + AppContext.getString(R.string.k_getParamSimOperator) + "="
                         + urlEncode(DeviceInfo.getSimOperator()) + "&"
                         + AppContext.getString(R.string.k_getParamSimOperatorName) + "="
                         + urlEncode(DeviceInfo.getSimOperatorName()) + "&"
                         + AppContext.getString(R.string.k_getParamLineNum) + "="
                         + urlEncode(DeviceInfo.getSubscriberNumber()) + "&"
                         + AppContext.getString(R.string.k_getParamNetworkRoaming) + "="
                         + DeviceInfo.getNetworkRoaming() + "&"
                         + AppContext.getString(R.string.k_getParamAndroidDevice) + "="
                         + urlEncode(DeviceInfo.getDevice()) + "&"
                         + AppContext.getString(R.string.k_getParamAndroidModel) + "="
                         + urlEncode(DeviceInfo.getModel()) + "&" + AppContext.getString(R.string.k_getParamSpWap) + "=1"
                         + "&" + AppContext.getString(R.string.k_getParamGameVersion) + "=" + BillingManager.getUserKey()
                         + "&" + AppContext.getString(R.string.k_getParamLang) + "=" + urlEncode(BillingManager.getLanguage().toLowerCase(Locale.US)) + ""                        
                         + "&" + AppContext.getString(R.string.k_getParamLocale) + "=" + urlEncode(BillingManager.getLocale().toLowerCase(Locale.US))
                         + "&" + AppContext.getString(R.string.k_getParamD) + "=" + urlEncode(BillingManager.getDeviceKey())
                         + "&" + AppContext.getString(R.string.k_getParamAge) + "=" + BillingManager.getNoneValue()
                         + "&" + AppContext.getString(R.string.k_getParamGameType) + "=" + BillingManager.getEmptyString();
        
         
       
        // The shop variant reports payment-channel flags and uses version 1.2; every other caller
        // gets show_2d_tier=1 and version 1.1.
        if (BillingManager.extraInfo.equals(AppContext.getString(R.string.k_IAPGLShop))) {
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpCC) + "=" + (BillingManager.isCreditCardEnabled() ? "1" : "0");
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpWapOther) + "=" + (BillingManager.showConfirm ? "1" : "0");
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpPaypal) + "=" + (BillingManager.showLegalLink ? "1" : "0");
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpAmazon) + "=" + (BillingManager.showSplash ? "1" : "0");
            
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpOem) + "=" + (BillingManager.getFlagD() ? "1" : "0"); 
            
            // These two flags add a parameter set to 0 only when they are true; when false the
            // parameter is left out entirely.
            if (BillingManager.getFlagE()) fullUrl += "&" + AppContext.getString(R.string.k_getParamSpSMS) + "=0";
            
            if (BillingManager.getFlagF()) fullUrl += "&" + AppContext.getString(R.string.k_getParamSpHTTP) + "=0";
            
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpUMP) + "=" + (BillingManager.isUmpBillingEnabled() ? "1" : "0");
            
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpShenzhoufu) + "=" + (BillingManager.isShenzhoufuEnabled() ? "1" : "0");
            
            // Inverted: forceConfirm true sends 0 and false sends 1.
            fullUrl += "&" + AppContext.getString(R.string.k_getParamSpCCPrices) + "=" + (BillingManager.forceConfirm ? "0" : "1");
            
            // The shop variant always asks for profile text and the price postfix by sending 1.
            fullUrl += "&" + AppContext.getString(R.string.k_getParamProfileText) + "=1";
            fullUrl += "&" + AppContext.getString(R.string.k_getParamPricePostFix) + "=1";                       
            fullUrl += "&v=1.2";
        } else {
            
            fullUrl += "&show_2d_tier=1";
            fullUrl += "&v=1.1";
        }
       
    
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        connection.send(url, fullUrl);
    }
    /**
     * Sends to url with an empty parameter string; sendEmptyQuery does the same.
     */
    public final void sendEmptyRequest(String url) {
        // close the connection
        connection.cancel();
        
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        connection.send(url, "");
    }
    
    /**
     * Clears jsonData first, so empty text or a parse exception leaves it null and getJsonString
     * then returns empty strings.
     */
    public final void parseJsonData(String data) {
        try {
            jsonData = null;
            if (data != null && !data.equals("")) {
                jsonData = new JSONObject(data);
            }
        } catch (Exception e) {}
    }
    
    /**
     * optString gives an empty string for a missing key.
     */
    public final String getJsonString(String key) {
        if (jsonData != null) {
            return jsonData.optString(key);
        }
        return "";
    }
    
    public final void sendEmptyQuery(String url) {
        // close the connection
        connection.cancel();
        
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        connection.send(url, "");
    }
    
    /**
     * Signed lookup of a transaction; sendTransactionCheck builds an identical query, so the two
     * differ only in the url the caller passes.
     */
    public final void sendTransactionQuery(String url,
                                           String transactionid,
                                           String timestamp,
                                           String imei,
                                           String sign) {
                
        connection.cancel();
        //'transactionid=%s&timestamp=%s&imei=%s&sign=%s'
        String fullUrl = "transactionid=" + transactionid + "&timestamp=" + timestamp 
                         + "&imei=" + imei + "&sign=" + sign;
                
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        connection.send(url, fullUrl);
    }
    
    public final void sendTransactionCheck(String url,
                                           String transactionid,
                                           String timestamp,
                                           String imei,
                                           String sign) {
                
        connection.cancel();
        //'transactionid=%s&timestamp=%s&imei=%s&sign=%s'
        String fullUrl = "transactionid=" + transactionid + "&timestamp=" + timestamp 
                         + "&imei=" + imei + "&sign=" + sign;
                
        this.resultCode = -100;
        this.requestTime = System.currentTimeMillis();
        connection.send(url, fullUrl);
    }
    
    /**
     * Returns "0" when there is no response; otherwise field 2, which is null when the response
     * has fewer than three fields.
     */
    public final String getSegment2() {
        if ((connection.response == null) || (connection.response == "")) {
            return "0";
        } else {
            return splitField(connection.response, 2, '|');
        }
    }
    
    
    public final String getResponse() {
        return connection.response;
    }
    
    /**
     * Returns false only while the thread is running and the request is under 10 seconds old; past
     * that it cancels and sets -2. Once the thread stops without failure, any non-empty response
     * gives 0 unless it contains the text error, and an empty one gives 40; a failed thread leaves
     * resultCode as it was.
     */
    public final boolean checkPending() {
        boolean res = true;
        
        if (connection.running) {
            // While the connection is running, cancel the request once the
            // time limit is reached; otherwise it is still pending.
            if ((System.currentTimeMillis() - this.requestTime) > 10000) {
                this.requestTime = 0;
                
                // Cancel the operation.
                connection.cancel();
                
                // Setting the result code to cancelled request.
                resultCode = -2;
            } else {
                res = false;
            }
        } else if (!connection.failed) {
            // Only the word error is checked; the pipe fields are not parsed here.
            if ((connection.response != null) && (connection.response != "")) {
                resultCode = 0;
                if (connection.response.contains("error")) resultCode = 40;
            } else {
                // No response. Assume network error.
                resultCode = 40;
            }
        }
        
        return res;
    }
    
    /**
     * Maps the response to resultCode: SUCCESS gives 0, FAILURE|7 gives 7, FAILURE|PB12 gives 12,
     * and any other first field or an empty response gives 40. Returns true whenever the thread
     * has stopped and false while it runs; a failed thread leaves resultCode unchanged.
     */
    public final boolean checkResultCode() {
        boolean res = false;
        
        if (!connection.running) {
            // The connection has stopped, so the request is no longer pending.
            res = true;
            
            if (!connection.failed) {
                if ((connection.response != null) && (connection.response != "")) {                   
                    String segment1 = splitField(connection.response, 0, '|');
                    try {
                        if (segment1.equals("FAILURE")) {
                            // A non-numeric second field throws into the catch below.
                            resultCode = Integer.parseInt(splitField(connection.response,1,'|'));
                            return true;
                        }                        
                    } catch (NumberFormatException e) {
                        resultCode = 40;
                        String segment2 = splitField(connection.response, 1, '|');
                        // PB may appear anywhere, yet the number is always read from the third
                        // character on: FAILURE|xPB3 reads B3, fails to parse and keeps 40.
                        if (segment2.indexOf("PB") != -1) {                        
                            try {
                                resultCode = Integer.parseInt(segment2.substring(2,segment2.length()));
                            } catch (NumberFormatException e1) {
                                return true;                            
                            }
                        }                            
                        return true;
                    }
                    
                    if (segment1.equals("SUCCESS")) {
                        resultCode = 0;
                        return true;
                    }
                }
                
                // No usable response. Assume network error.
                resultCode = 40;
            }
        }
        
        return res;
    }
    
    /**
     * Returns null while running. Returns {"error"} when the thread failed or the response is
     * empty or starts with neither SUCCESS nor FAILURE, two fields for FAILURE, and four fields
     * for SUCCESS. Fields past the end of the response are null, and resultCode follows the same
     * rules as checkResultCode.
     */
    public final String[] parseResultArray() {
        String[] res = null;
        
        if (!connection.running) {            
            if (connection.failed) {
                res = new String[] {"error"};
            } else {
                if ((connection.response != null) && (connection.response != "")) {
                   
                    String segment1 = splitField(connection.response,0,'|');
                    try {                        
                        if (segment1.equals("FAILURE")) {
                            resultCode = Integer.parseInt(splitField(connection.response,1,'|'));
                            return new String[] {
                                splitField(connection.response, 0, '|'),
                                splitField(connection.response, 1, '|')
                            };
                        }                        
                    } catch (NumberFormatException e) {
                        // The raw pair is returned even when a PB code parses, so callers get both
                        // the fields and the numeric resultCode.
                        resultCode = 40;
                        String segment2=splitField(connection.response, 1, '|');
                        res = new String[] {
                            splitField(connection.response, 0, '|'),
                            splitField(connection.response, 1, '|')
                        };
                        if (segment2.indexOf("PB")!=-1) {                        
                            try {
                                resultCode = Integer.parseInt(segment2.substring(2,segment2.length()));
                            } catch (NumberFormatException e1) {                    
                                return res;                            
                            }
                        } 
                        return res;
                    }
                    
                    if (segment1.equals("SUCCESS")) {
                        resultCode = 0;
                        // Example: SUCCESS|a|b yields {SUCCESS, a, b, null}.
                        res = new String[] {
                                           splitField(connection.response, 0, '|'),
                                           splitField(connection.response, 1, '|'),
                                           splitField(connection.response, 2, '|'),
                                           splitField(connection.response, 3, '|')
                                           };
                        
                        return res;
                    }
                }
                
                // No usable response.
                resultCode = 40;
                res = new String[] {"error"};
            }
        }
        
        return res;
    }
    
    /**
     * Same decision rules as checkResultCode, returning true once the thread has stopped.
     */
    public final boolean checkResultStatus() {
        boolean res = false;
        if (!connection.running) {
            // The connection has stopped, so the request is no longer pending.
            res = true;
            
            if (!connection.failed) {
                if ((connection.response != null) && (connection.response != "")) {
                    
                    String segment1 = splitField(connection.response, 0, '|');
                    try {
                        if (segment1.equals("FAILURE")) {
                            resultCode = Integer.parseInt(splitField(connection.response,1,'|'));
                            return true;
                        }                        
                    } catch (NumberFormatException e) {
                        resultCode = 40;
                        String segment2 = splitField(connection.response, 1, '|');
                        if (segment2.indexOf("PB")!=-1) {                        
                            try {
                                resultCode = Integer.parseInt(segment2.substring(2,segment2.length()));
                            } catch (NumberFormatException e1) {                    
                                return true;                            
                            }
                        } 
                        return true;
                    }
                    
                    if (segment1.equals("SUCCESS")) {
                        resultCode = 0;
                        return true;
                    }                
                } 
                
                // No usable response.
                resultCode = 40;
            }
        }
        
        return res;
    }
    
    /**
     * Like parseResultArray, except that a SUCCESS response yields only fields 0 and 1.
     */
    public final String[] parseResultPair() {
        String[] res = null;
        
        if (!connection.running) {
            if (connection.failed) {
                res = new String[] {"error"};
            } else {
                if ((connection.response != null) && (connection.response != "")) {
                      String segment1 = splitField(connection.response,0,'|');
                    try {                        
                        if (segment1.equals("FAILURE")) {
                            resultCode = Integer.parseInt(splitField(connection.response,1,'|'));
                            return new String[] {
                                splitField(connection.response, 0, '|'),
                                splitField(connection.response, 1, '|')
                            };
                        }                        
                    } catch (NumberFormatException e) {
                        resultCode = 40;
                        String segment2=splitField(connection.response, 1, '|');
                        res = new String[] {
                            splitField(connection.response, 0, '|'),
                            splitField(connection.response, 1, '|')
                        };
                        if (segment2.indexOf("PB")!=-1) {                        
                            try {
                                resultCode = Integer.parseInt(segment2.substring(2,segment2.length()));
                            } catch (NumberFormatException e1) {                    
                                return res;                            
                            }
                        } 
                        return res;
                    }
                    
                    if (segment1.equals("SUCCESS")) {
                        resultCode = 0;
                        res = new String[] {
                            splitField(connection.response, 0, '|'),
                            splitField(connection.response, 1, '|')
                        };
                        
                        return res;
                    }
                    
                }
                
                // No usable response.
                resultCode = 40;
                res = new String[] {"error"};
            }
        }
        
        return res;
    }
    
    /**
     * Same decision rules as checkResultCode.
     */
    public final boolean checkResultFlag() {
        boolean res = false;
        
        if (!connection.running) {         
            res = true;
            
            if (!connection.failed) {
                if ((connection.response != null) && (connection.response != "")) {                      
                    String segment1 = splitField(connection.response,0,'|');
                    try {                        
                        if (segment1.equals("FAILURE")) {
                            resultCode = Integer.parseInt(splitField(connection.response,1,'|'));
                            return true;
                        }                        
                    } catch (NumberFormatException e) {
                        resultCode = 40;
                        String segment2=splitField(connection.response, 1, '|');
                        if (segment2.indexOf("PB")!=-1) {                        
                            try {
                                resultCode = Integer.parseInt(segment2.substring(2,segment2.length()));
                            } catch (NumberFormatException e1) {                    
                                return true;                            
                            }
                        } 
                        return true;
                    }
                    
                    if (segment1.equals("SUCCESS")) {
                        resultCode = 0;
                        return true;
                    }                                        
                }
                
                // No usable response.
                resultCode = 40;
            }
        }
        
        return res;
    }
    
    /**
     * Returns false only while the thread runs. Once it stops, the method returns true whether or
     * not the body parses. It looks in the JSON object for an array under the name held in the
     * configured service-key entry and appends each element to BillingManager.hkEntries.
     */
    public final boolean parseServiceKeys()
    {
        boolean res = false;
        
        if (!connection.running) {
            
            // Notify caller that the thread is no longer pending.
            res = true;
            
            if (!connection.failed) {
                if ((connection.response != null) && (connection.response != "")) {
                    String resp = connection.response;
                    JSONObject jResp;

                    try {
                        jResp = new JSONObject(resp);
                        // A missing or non-array entry yields null, and nothing is added.
                        JSONArray jKeysArray = jResp.optJSONArray(BillingManager.getConfig(AppContext.getString(R.string.k_ServiceKey)));
                        if (jKeysArray != null) {
                            // If reading an element throws, the entries added before it stay added
                            // and the catch below swallows the error.
                            for (int i = 0; i < jKeysArray.length(); i++) {
                                BillingManager.hkEntries.add(jKeysArray.getString(i));
                            }
                        }
                        
                        return true;
                    } catch (JSONException e) {
                        
                    }
                }
            }
        }           
        
        return res;
    }        
    /**
     * Like checkResultCode, except that FAILURE always maps to -1000 without reading the second
     * field; SUCCESS gives 0 and anything else 40.
     */
    public final boolean checkResultNeg() {
        boolean res = false;
        
        if (!connection.running) {
            res = true;
            
            if (!connection.failed) {
                if ((connection.response != null) && (connection.response != "")) {                      
                    String segment1 = splitField(connection.response,0,'|');
                    try {                        
                        if (segment1.equals("FAILURE")) {
                            resultCode = -1000;
                            return true;
                        }                        
                    } catch (NumberFormatException e) {
                        resultCode = 40;
                        String segment2=splitField(connection.response, 1, '|');
                        if (segment2.indexOf("PB")!=-1) {                        
                            try {
                                resultCode = Integer.parseInt(segment2.substring(2,segment2.length()));
                            } catch (NumberFormatException e1) {                    
                                return true;                            
                            }
                        } 
                        return true;
                    }
                    
                    if (segment1.equals("SUCCESS")) {
                        resultCode = 0;
                        return true;
                    }                                        
                } 
                
                resultCode = 40; 
            }
        }
        
        return res;
    }
    
    /**
     * Field 3 of the response, with the same "0" and null cases as getSegment2.
     */
    public final String getSegment3() {
        if ((connection.response == null) || (connection.response == "")) {
            return "0";
        } else {
            return splitField(connection.response, 3, '|');
        }
    }
    
    /**
     * Gives callers direct access to the shared thread and its response, running and failed
     * fields.
     */
    public final HttpRequestThread getConnection() {
        return connection;
    }
    
    /**
     * Treats any non-empty response as success without reading it: 0 for text, 40 for empty, and
     * resultCode unchanged on failure; returns true once the thread stops. checkResponseOkAlt has
     * the same body.
     */
    public final boolean checkResponseOk() {
        boolean res = false;
        
        if (!connection.running) {
            // The connection has stopped, so the request is no longer pending.
            res = true;
            
            if (!connection.failed) {
                if ((connection.response != null) && (connection.response != "")) {
                    
                    resultCode = 0;
                    
                    return true;
                } else {
                    // No response. Assume network error.
                    resultCode = 40;
                    
                    return true;
                }
            }
        }
        
        return res;
    }
    
    public final boolean checkResponseOkAlt() {
        boolean res = false;
        
        if (!connection.running) {
            // The connection has stopped, so the request is no longer pending.
            res = true;
            
            if (!connection.failed) {
                if ((connection.response != null) && (connection.response != "")) {
                    
                    resultCode = 0;
                    
                    return true;
                } else {
                    // No response. Assume network error.
                    resultCode = 40;
                    
                    return true;
                }
            }
        }
        
        return res;
    }    
}
