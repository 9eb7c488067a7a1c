/*
 * Default listener that reacts to Federation's request codes. Code 0 takes the first datacenter
 * name from a JSON array, stores it and calls initialize; code 4 treats the result as an asset URL
 * and starts the asset fetch. Codes 1, 3 and 5 make no further call, and any other code, such as 2
 * from authorize, matches no case and has no effect. The class and method are public and not
 * final, so a subclass can override onRequestCompleted with its own handling.
 */
package com.solsatra.federation;

import org.json.JSONArray;
import org.json.JSONObject;

public class FederationListener {
    public void onRequestCompleted(int requestCode, String result, int responseCode, String responseMessage, Exception exception) {
        switch (requestCode) {
            case 0:
                new StringBuilder().append("RequestCompleted: eveListDataCenters: response: ").append(result).toString();
                String dc = null;
                try {
                    // Any parse failure, such as an empty array or text that is not an array, is
                    // caught and leaves dc null, so nothing starts.
                    JSONArray json = new JSONArray(result);
                    JSONObject firstDc = json.getJSONObject(0);
                    dc = firstDc.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a non-empty name changes the datacenter and starts the chain; initialize
                // reports code 3 at once if the chain already succeeded.
                if ((dc != null) && (!dc.equals(""))) {
                    Federation.setDatacenter(dc);
                    Federation.initialize();
                }
                break;


            case 1:
                new StringBuilder().append("equestCompleted: eveInit: response: ").append(result).toString();
                break;


            case 5:
                new StringBuilder().append("RequestCompleted: irisGetAsset: response: ").append(result).append(" httpResponseCode ").append(responseCode).append(" httpResponseMessage ").append(responseMessage).append(" httpException ").append(exception).toString();

                break;

            case 3:
                new StringBuilder().append("RequestCompleted: federationInit: response: ").append(result).append(" httpResponseCode ").append(responseCode).append(" httpResponseMessage ").append(responseMessage).append(" httpException ").append(exception).toString();

                break;


            case 4:
                new StringBuilder().append("RequestCompleted: irisGetAssetUrl: response: ").append(result).append(" httpResponseCode ").append(responseCode).append(" httpResponseMessage ").append(responseMessage).append(" httpException ").append(exception).toString();


                // startAssetRequest ignores a null or empty URL, so a failed lookup starts no
                // thread.
                Federation.startAssetRequest(result);
                break;
        }
    }
}
