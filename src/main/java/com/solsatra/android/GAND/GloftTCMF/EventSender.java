/*
 * Sends stored analytics messages to a server from a worker thread that wakes every 50 ms and
 * moves through three states. In state 0 it builds an HttpRequestTask and registers this object as
 * its listener. In state 1 it takes a message from the MessageStore, checking slot 1, then slot 0,
 * then the batch slot 2. In state 2 it polls the task, and the outcome comes back through
 * onResponse. Before posting, prepareMessage stamps the message and cuts its events to the leading
 * run that shares one game version and to at most limit events; messageSlot and firstEventIndex
 * record what went out, so that finishedMessageSending can later remove exactly those events from
 * the stored copy. onResponse retries until maxAttempts, then maps the server's status code to
 * error reports, refused-message files and the blockSending and eraseData flags on the shared
 * GameEngine, while slot 2 is never posted and its events are instead merged and put back on the
 * engine's event queue.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.os.SystemClock;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Sends the stored event messages to the server on its own thread
public final class EventSender extends Config implements Runnable
{   
    /**
     * Request task created in state 0 and reused for every post; prepareMessage sends through it
     * and state 2 polls it.
     */
    private HttpRequestTask serverConfig;
    /**
     * Message loaded in state 1; onResponse clears it after a success or after the last failed
     * attempt.
     */
    private NetMessage currentMessage;
    /**
     * Start of the pause window, in SystemClock.elapsedRealtime milliseconds, compared with
     * getMilliseconds() in state 1.
     */
    long lastTickTime;

    /**
     * Worker running run(); startThread and finishNetwork both join it before replacing or
     * dropping it.
     */
    Thread  thread = null; 
    /**
     * Shared store: slots 0 and 1 hold messages to post, and slot 2 holds batched events that are
     * processed locally.
     */
    private MessageStore store;
    /**
     * False until slot 2 is first processed. On that first pass, events still below their batch
     * size are promoted; on later passes they are appended back to the batch.
     */
    protected boolean batchAppended = false;
    /**
     * Consecutive failed sends of the current message; reset to 0 on success and after giving up.
     */
    private int failCount;
    /**
     * Store slot of the message in flight, or -1 when none. prepareMessage sets it and
     * finishedMessageSending resets it.
     */
    private int messageSlot;
    /**
     * Uuid of the message in flight, used in error reports and the success log; "N/A" before the
     * first send and emptied after a success.
     */
    String packageUuid;

    /**
     * Result of CheckGameVersion for the message in flight: index of the first event whose version
     * differs from event 0, or -1 when all match or none was checked.
     */
    private int firstEventIndex;

    /**
     * While above 0, state 1 holds back sending until more than this many whole seconds have
     * passed since lastTickTime, then resets it to 0.
     */
    int         pauseSeconds;
    /**
     * 0 waits to create the server task, 1 picks the next message, 2 waits for the reply;
     * onResponse moves it out of 2.
     */
    private int         state;  //<0...2>
    private boolean     finished;

    /**
     * Also the target of the blockSending and eraseData flags and the owner of the event queue
     * that batch events are pushed to.
     */
    private GameEngine  settings; //referinta catre GameEngine pentru a prelua informatii din el

    //constructorul clasei EventSender
    EventSender(GameEngine parent) {        
        // Starts with no message in flight (slot and split index -1) and in state 0, so the first
        // tick tries to create the server task.
        pauseSeconds = 0;
        failCount = 0;
        messageSlot = -1;
        firstEventIndex = -1;
        packageUuid = "N/A";
        state = 0; //  initializeaza state cu 0
        settings = parent;
        store = MessageStore.getInstance();
        batchAppended = false;
        finished = false;
        state = 0;
    }
    // CheckGameVersion returns the index of the first event (after the first one) whose game version
    // differs from the given one, or -1 if all of them match
    private static int CheckGameVersion(JSONArray eventsArray, String firstEventGameVersion)
    {
        // Declared outside the try so the catch can return the index that was being read when
        // parsing failed. Example: versions ["1.0","1.0","1.1"] return 2; a one-element array
        // skips the loop and returns -1.
        int i = 1;
        try
        {
            for(i = 1; i < eventsArray.length(); i++)
            {
                JSONObject eventObj = eventsArray.getJSONObject(i);
                JSONObject eventObjData = eventObj.getJSONObject("data");
                String nextEventGameVersion = eventObjData.getString("ver");

                // Only a non-zero result is tested, so this is plain string inequality: an older
                // or newer version both end the run.
                int versionComparaison = nextEventGameVersion.compareTo(firstEventGameVersion);

                if (versionComparaison != 0)
                    return i;
            }
            return -1;
        }catch (JSONException e)
        {
            AppLogger.info("[Network]: (!) CheckGameVersion: Exception catched");
            // A malformed event at index i (no "data" or "ver") is treated like a version change,
            // so the run sent now ends just before it.
            return i;
        }          
    }
     //functia returneaza timpul Unix in secunde de la 1 January 1970, 00:00:00 GMT.
    private static String unixTime()
    {
        // Integer division drops the milliseconds; callers either parse the string back to an int
        // or put it into a file name.
        return ""+(System.currentTimeMillis() / 1000L);            
    }
    static long getMilliseconds()
    {
        // Time since boot, not wall-clock time, so pause timing is not affected when the user
        // changes the device clock.
        return SystemClock.elapsedRealtime(); 
    }
    //removes the sent events from the stored message; the remaining events stay in storage, an empty message is removed
    private void finishedMessageSending()
    {                    
        // Only acts while a message is in flight; a second call after the reset at the end does
        // nothing.
        if (messageSlot != -1)
        {                                
            // Reads the slot again from the store; the trimming below is applied to this object
            // and saved back to the same slot.
            NetMessage msg = store.get(messageSlot); 
            if(msg != null)
            {
                try
                {
                    //Keep only the events that were not part of the sent package
                    JSONArray eventArray0 = msg.json.getJSONArray("events");
                    // Size of the full stored list, before any of the cutting done for sending.
                    int eventArray0Size = eventArray0.length();
                    // Case of a version split within the limit: events 0..firstEventIndex-1 were
                    // sent and the rest stay. Example: versions A,A,B,B,B with a limit of 10 give
                    // firstEventIndex 2, so events 2..4 remain. A split beyond limit falls to the
                    // size check below.
                    if(firstEventIndex > 0 && firstEventIndex <= EventSender.limit) //check dacă firstEventIndex este cuprins între 0 și EventSender.limit
                    {                                
                            JSONArray newEventArray = new JSONArray();
                            for(int i = firstEventIndex; i < eventArray0Size; i++)
                                newEventArray.put(eventArray0.get(i));
                        msg.json.remove("events");
                        msg.json.put("events",newEventArray);
                        // Re-read from the message so the loop works on the array just stored
                        // under "events".
                        JSONArray eventArray = msg.json.getJSONArray("events");
                        try
                        {
                            //Add a UUID to the events that need it and translate events of another game version to the current one
                            for(int i=0;i<eventArray.length();i++)
                            {
                                // The cast expects each element to be a JSONObject. A failure here
                                // stops only this loop; the header fields below are still filled
                                // in because the catch is local.
                                JSONObject send_evt = (JSONObject)eventArray.get(i);
                                if(!send_evt.has("uuid"))
                                    send_evt.put("uuid", UUID.randomUUID().toString());
                                JSONObject sendObj = send_evt.getJSONObject("data");
                                String evGameVersion = sendObj.getString("ver");
                                // The leftover events may belong to an older version; the return
                                // value of translateEvent is not used.
                                if( !evGameVersion.equals(GameEngine.currentVersion()))
                                  settings.translateEvent(send_evt);
                            }                                    
                        } catch (Exception e) {
                            AppLogger.exception(e);
                        }
                        // Removes "udid". Each field below is added only when it is missing, so
                        // values already stored in the message are kept.
                        if(msg.json.has("udid"))
                            msg.json.remove("udid");

                        if(!msg.json.has("glot_rev"))
                            msg.json.put("glot_rev", "320");

                        if(!msg.json.has("ver"))
                        {
                            String gameVersion = GameEngine.currentVersion();
                            msg.json.put("ver",gameVersion);
                        }

                        if(!msg.json.has("platform"))
                            msg.json.put("platform", "android");

                        if(!msg.json.has("uuid"))
                            msg.json.put("uuid", UUID.randomUUID().toString());

                        // Unlike the other fields, proto_ver is written without checking for an
                        // existing key, so it always takes the engine's current value.
                        try {
                            String proto_ver = settings.protoVersion;
                             if(proto_ver != null && proto_ver != "")
                                 msg.json.put("proto_ver", proto_ver);                               
                        }catch(JSONException e){}

                        // Device identifiers (imei, aid, client_id, sn) are stored in the form
                        // Encoder.encode returns; each is skipped when the engine's value is null.
                        if(!msg.json.has("imei"))
                        {
                            try {
                                String imei = settings.imei;
                                if(imei != null && imei != "") {
                                     msg.json.put("imei", Encoder.encode(imei));
                                }
                            }catch(JSONException e){}
                        }

                        if(!msg.json.has("aid"))
                        {
                            try {
                                String aid = settings.aid;
                                if(aid != null && aid != "") {
                                    msg.json.put("aid", Encoder.encode(aid));
                                }
                            }catch(JSONException e){}
                        }

                        if(!msg.json.has("client_id"))
                        {
                            try {
                                String client_id = settings.clientId;
                                if(client_id != null && client_id != "") {
                                    msg.json.put("client_id", Encoder.encode(client_id));
                                }
                            }catch(JSONException e){}
                        }

                        if(!msg.json.has("sn"))
                        {
                            try {
                                String serialNr = GameEngine.serialNumber();

                                if(serialNr != null && serialNr != "")
                                {
                                    msg.json.put("sn", Encoder.encode(serialNr));
                                }
                            }catch(JSONException e){}
                        }
                        // Saving the trimmed message back to the same slot makes the remaining
                        // events the next thing sent from it.
                        store.save(msg, messageSlot);   
                    }
                    else if(eventArray0Size > EventSender.limit) //if there are still events waiting to be sent, keep them for next time
                    {                                
                        JSONArray newEventArray = new JSONArray();
                        // Example: with 25 stored events and a limit of 10, events 0..9 were sent
                        // and 10..24 are kept.
                        for(int i = EventSender.limit; i < eventArray0Size; i++)
                            newEventArray.put(eventArray0.get(i));                                
                        msg.json.remove("events");
                        msg.json.put("events",newEventArray);                                
                       store.save(msg, messageSlot);    
                    }
                    else
                    {
                       // Reached when there was no split within the limit and the list fits in the
                       // limit, which means every stored event was sent.
                       store.remove(messageSlot);
                    }                                                                       
                }
                catch (Exception e) {
                    // A JSON failure leaves the stored message unchanged, but the slot reset below
                    // still runs, so the same events can be sent again later.
                    AppLogger.exception(e);                              
                }
            }
            else
            {
                //Message is null, delete it from storage
                store.remove(messageSlot);
            }
           //clean up
            messageSlot = -1;            
            // Cleared so that saveRefusedMessage and later calls do not act on a message that is
            // no longer in flight.
            firstEventIndex = -1;
        }
    }
    //completeaza mesajul JSON si il trimite la server
    private void prepareMessage(NetMessage msg, int slot)
    {
        // A null message returns before messageSlot is set, so nothing is posted for this call.
        if(msg == null){
            AppLogger.error("!!!!!!!!!!! ERROR !!!!!!!! message NULL");
            return;
        }

        // Stamped anew on each attempt, so a retried message carries the time of the latest post.
        // Both strings are parsed into ints below.
        String timeUnix = unixTime();
        String localUnix = GameEngine.localTimestamp();

        try
        {
            msg.json.put("ts", Integer.parseInt(timeUnix));
            msg.json.put("ts_local", Integer.parseInt(localUnix));
            // Set package UUID for logging
            packageUuid = msg.uuid();
        } catch (JSONException e) { }

        // Save federated access token
        if(!msg.json.has("fed_access_token") && GameEngine.isFederated())
        {
            try
            {
                // The token is read from the engine only when federation is on and the message
                // does not already carry one.
                String fed_acc_token = settings.fedAccessToken();                
                if(fed_acc_token != null && fed_acc_token != "")
                    msg.json.put("fed_access_token", Encoder.encode(fed_acc_token));                
            }catch(JSONException e){ }
        }

        if(!msg.json.has("gdid"))
        {
            //Set the gdid
            try {
                String gdid = settings.gdid;
                if(gdid != null && gdid != "")
                {
                    msg.json.put("gdid", Encoder.encode(gdid));
                }
            }catch(JSONException e){}
        }
        try
        {
            // This works on the loaded message object only; nothing in this method saves it back
            // to the store.
            JSONArray eventArray0 = msg.json.getJSONArray("events");
            //Keep only the leading events that have the same game version as the first event
            try 
            {     
                // An empty array throws here. The catch below then skips the version split, but
                // the limit cut after it still runs.
                JSONObject firstEventObj = eventArray0.getJSONObject(0);
                JSONObject firstEventObjData = firstEventObj.getJSONObject("data");
                String firstEventGameVersion = firstEventObjData.getString("ver");
                // A value of -1 means every event shares one version. In that case none of the
                // fields in the block below are added and no translation happens here.
                firstEventIndex = CheckGameVersion(eventArray0, firstEventGameVersion);

                if(firstEventIndex > 0)
                {
                    JSONArray newEventArray = new JSONArray();
                    // The whole leading run is translated when its version is not the running
                    // game's version; events after the split are left out of this post and stay in
                    // the store.
                    boolean translate = !firstEventGameVersion.equals(GameEngine.currentVersion());
                    for(int i=0; i<firstEventIndex; i++)
                    {
                        JSONObject send_evt = (JSONObject)eventArray0.get(i);

                        if (translate)
                            settings.translateEvent(send_evt);

                        newEventArray.put(send_evt);
                    }
                    msg.json.remove("events");
                    msg.json.put("events", newEventArray);
                    // Same header rules as in finishedMessageSending: remove "udid" and add each
                    // field only when it is missing.
                    if(msg.json.has("udid"))
                        msg.json.remove("udid");

                    if(!msg.json.has("glot_rev"))
                        msg.json.put("glot_rev","320");

                    if(!msg.json.has("ver"))
                        msg.json.put("ver",GameEngine.currentVersion());

                    if(!msg.json.has("platform"))
                        msg.json.put("platform", "android");

                    // When a new uuid is created, packageUuid is read back through msg.uuid() so
                    // that error reports name this package.
                    if(!msg.json.has("uuid"))
                    {
                        msg.json.put("uuid", UUID.randomUUID().toString());

                        packageUuid = msg.uuid();
                    }

                    // install_ts and install_id are added only on this path, not when
                    // finishedMessageSending rebuilds leftovers.
                    if(!msg.json.has("install_ts"))
                    {
                        msg.json.put("install_ts", GameEngine.installInfo().installTs);
                    }

                    if(!msg.json.has("install_id"))
                    {
                        msg.json.put("install_id", GameEngine.installInfo().installId);
                    }

                    try {
                        String proto_ver = settings.protoVersion;
                         if(proto_ver != null && proto_ver != "")
                             msg.json.put("proto_ver", proto_ver);                               
                    }catch(JSONException e){}

                    if(!msg.json.has("imei"))
                    {
                    	try {
                    		String imei = settings.imei;
                        	if(imei != null && imei != "") {
                                 msg.json.put("imei", Encoder.encode(imei));
                            }
                        }catch(JSONException e){}
                    }

                    if(!msg.json.has("aid"))
                    {
                        try {
                            String aid = settings.aid;
                            if(aid != null && aid != "") {
                                msg.json.put("aid", Encoder.encode(aid));
                            }
                        }catch(JSONException e){}
                    }

                    if(!msg.json.has("client_id"))
                    {
                    	try {
                            String client_id = settings.clientId;
                            if(client_id != null && client_id != "") {
                                msg.json.put("client_id", Encoder.encode(client_id));
                            }
                        }catch(JSONException e){}
                    }

                    if(!msg.json.has("sn"))
                    {
                        try {
                            String serialNr = GameEngine.serialNumber();

                            if(serialNr != null && serialNr != "")
                            {
                                msg.json.put("sn", Encoder.encode(serialNr));
                            }
                        }catch(JSONException e){}
                    }
                }
            } catch(JSONException e) {
                AppLogger.info("[Network]: (!) Exception catched when getting game version");
                AppLogger.exception(e);
            }

            // Re-read because the version split may have replaced the array.
            JSONArray eventArray = msg.json.getJSONArray("events");
            // messages contain at most EventSender.limit events 
            if(eventArray.length()>EventSender.limit)
            {
                JSONArray newEventArray = new JSONArray();
                for(int i=0;i<EventSender.limit;i++)
                    newEventArray.put(eventArray.get(i));
                msg.json.remove("events");
                msg.json.put("events",newEventArray);
            }
        } catch (Exception e) {
            AppLogger.exception(e);
        }


        // Recorded before posting so that the reply handlers know which stored slot to trim or
        // archive.
        messageSlot = slot; //memorează slotul de unde s-a luat mesajul

        // serverConfig is created in state 0, which runs before any state-1 pass can reach this
        // call.
        HttpRequestTask req = serverConfig;

        {
            String postData = msg.json.toString();
            // Each send gets a new HttpConnection bound to the task.
            req.connection = new HttpConnection(req); //create a new connection instance for the task
            if(req.baseUrl == null) 
            {
                AppLogger.info("SERVERCONFIG HAS NOT BEEN LOADED YET !!!!!");
            }
            else
            {
                String url = req.baseUrl;
    
                // The JSON body is kept on the task in pendingUrl and posted to baseUrl.
                req.pendingUrl = postData;
    
                req.connection.post(url, req.pendingUrl);
    
                req.completed = false;    
            }  
        }
    }
    //convertor from string to int
    private static int intValue(String name)
    {
        // Any parse failure returns 0, so 0 means "not a number" to onResponse. Example: "404"
        // gives 404; "abc" and "0" both give 0.
        int out= 0;
        try {
            out= Integer.parseInt(name);
        }
        catch(Exception e)
        {
           AppLogger.error(""+e.getMessage());
            out= 0;
        }
        return out;        
    }
    //retrieves a saved message from the store; empty or missing messages are removed
    private NetMessage loadMessage(int slot)
    {
        // With no storage configured, nothing is read and the store is left untouched; the caller
        // moves on to the next slot.
        if(settings.storageSize<=0)
        {
            AppLogger.info("AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
            return null;
        }

        NetMessage msg; 
        msg = store.get(slot);

        if(msg != null) {
            // An empty message is deleted so that it does not hold its slot. The caller then
            // checks the next slot in the same tick.
            if(msg.size()<=0){
                store.remove(slot);
                return null;
            }
            AppLogger.log("MSG Created \n"+msg, 1);
            return msg;
        } else {
        	// A slot that reports a message but yields null is deleted as well.
        	store.remove(slot);
        	return null;
        }
    }

    /**
    Writes the current message, limited to EventSender.limit events,
    to a Refused file named after the status code
    */
    private void saveRefusedMessage(int code){
        // Needs messageSlot, so in onResponse it is called before finishedMessageSending, which
        // resets the slot.
        if (messageSlot != -1)
        {
            NetMessage msg = store.get(messageSlot); 
            if(msg != null)
            {
                try
                {
                    // Cut only to limit, not to the version split; the cut copy goes to the file
                    // and is not saved to the store.
                    JSONArray eventArray = msg.json.getJSONArray("events");
                    if(eventArray.length()>EventSender.limit) 
                    {
                        JSONArray newEventArray = new JSONArray();
                        for(int i=0;i<EventSender.limit;i++)
                            newEventArray.put(eventArray.get(i));
                        msg.json.remove("events");
                        msg.json.put("events",newEventArray);
                    }

                    // Save file
                    AppLogger.writeFile("Refused_" + code + "_" + unixTime() + ".bin", msg.toString());
                }
                catch (Exception e) {
                    AppLogger.exception(e);                              
                }
            }
        }
    }
    //daca trimiterea a reusit se scot din mesaj evenimentele trimise si starea devine 1
    //altfel se creste failCount cu 1
    //se verifica daca este mai mic decat maxAttempts, daca da, se reincearca, daca nu se trateaza codul de eroare
    protected final void onResponse(String response, boolean success)
    {
        if (!success)
        {
            // Below maxAttempts the message stays in the store and state goes back to 1, so the
            // next pass loads the same slot and posts it again.
            failCount++;
            if(failCount < maxAttempts)
            {
                state = 1;
            }
            else
            {
                //failed too many times, give up.
               AppLogger.error("SEND MESSAGE FAILD");
                // Reset here so the next message starts with a full set of attempts.
                failCount = 0;                
                // A null response skips all status handling; only the cleanup at the end runs.
                if(response != null)
                {
                    //if the status string is not a number, try its first 3 characters
                    int statusCode = intValue(response);
                    // The substring length works out to 3. Example: "503 Service Unavailable" does
                    // not parse, so its first 3 characters "503" are tried. A non-numeric response
                    // of 3 or fewer characters stays 0.
                    if (statusCode == 0 && response != "0" && response.length() > 3)
                       statusCode = intValue(response.substring(0, response.length() - (response.length() - 3)));

                    // A code of 0 is reported here as 1407 and then also reaches the default case
                    // of the switch below.
                    if(statusCode == 0)
                        settings.reportError(1407, "[Network]: (!) Received non-numeric HTTP status code! Code was: " + response, packageUuid);

                    // Codes 998, 997, 996, 993, 992 and 989 archive and drop the sent events.
                    // Codes 999, 995, 994 and 990 only report and leave the message stored for a
                    // later send. Codes 993, 992, 991 and any code outside the listed ones set
                    // blockSending.
                    switch(statusCode)
                    {
                        case 999:
                            settings.reportError(999, "[Network]: (!) ETS - Time has expired!", packageUuid);
                            break;
                        case 998:
                            settings.reportError(998, "[Network]: (!) ETS - Rejected the headers!", packageUuid);
                            saveRefusedMessage(statusCode);
                            finishedMessageSending();
                            break;
                        case 997:
                            settings.reportError(997, "[Network]: (!) ETS - Rejected the package!", packageUuid);
                            saveRefusedMessage(statusCode);
                            finishedMessageSending();
                            break;
                        case 996:
                            settings.reportError(996, "[Network]: (!) ETS - Rejected the events!", packageUuid);
                            saveRefusedMessage(statusCode);
                            finishedMessageSending();
                            break;
                        case 995:
                            settings.reportError(995, "[Network]: (!) ETS - Batch storage refused, retrying sending", packageUuid);
                            break;
                        case 994:
                            settings.reportError(994, "[Network]: (!) ETS - Server is shutting down, retrying sending", packageUuid);
                            break;
                        case 993:
                            settings.reportError(993, "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!", packageUuid);
                            saveRefusedMessage(statusCode);
                            finishedMessageSending();

                            // 993 is the only code that also sets eraseData; 992 and 991 leave it
                            // false.
                            settings.blockSending = true;
                            settings.eraseData    = true;
                            break;
                        case 992:
                            settings.reportError(992, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!", packageUuid);
                            saveRefusedMessage(statusCode);
                            finishedMessageSending();

                            settings.blockSending = true;
                            settings.eraseData    = false;
                            break;
                        case 991:
                            settings.reportError(991, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!", packageUuid);

                            settings.blockSending = true;
                            settings.eraseData    = false;
                            break;
                        case 990:
                            settings.reportError(990, "[Network]: (!) ETS - GGI/Version rejected by admin!", packageUuid);
                            break;
                        case 989:
                            settings.reportError(989, "[Network]: (!) ETS - Invalid protocol!", packageUuid);
                            saveRefusedMessage(statusCode);
                            finishedMessageSending();
                            break;
                            
                        // Any code outside 989–999, including ordinary HTTP codes such as 404 or
                        // 500, is reported as 1500, blocks sending and drops the sent events
                        // without writing a refused file.
                        default:
                            settings.reportError(1500, "[Network]: (!) Received unknown status code! Code was: "+statusCode, packageUuid);

                            settings.blockSending = true;
                            settings.eraseData    = false;

                            finishedMessageSending();
                            break;
                    }
                }

                // Codes that did not call finishedMessageSending leave the message in its slot, to
                // be loaded again once sending is allowed.
                currentMessage = null;
                settings.flush();
                // The last assignment leaves state at 0, so the loop rebuilds serverConfig in
                // state 0 before it picks another message.
                state = 1; //move to ready state on next tick
                state = 0;
                settings.flush();
            }
        }
        else
        {
            // A success resets the retry count and removes the sent events from the stored
            // message.
            failCount = 0;
            finishedMessageSending();

            currentMessage = null;
            settings.flush();                    
            state = 1; //move to ready state on next tick

            AppLogger.info("Reponse: " + response + " for package UUID: " + packageUuid);
            // Cleared after the log line so a later report does not name a package that has
            // already been delivered.
            packageUuid = "";
        }
    }
    //functia finishNetwork() opreste bucla de trimitere si asteapta terminarea threadului
    final void finishNetwork() 
    {      
        AppLogger.log("[Network] FinishNetwork called", 1);
        
        // run checks finished after each 50 ms wait and exits. trackingActive going false also
        // stops state 1 from sending in the meantime.
        finished = true;
        settings.trackingActive = false;//stop messages
        try 
        {
            if (thread != null)
                thread.join();
        } catch (Exception e) { }
        // Set to null so that startThread starts a new worker without joining this one.
        thread = null;
    }
    //porneste threadul de trimitere, dupa ce cel vechi s-a terminat
    public final void startThread()
    {
        // Joins the previous worker first so that only one loop runs; finished is cleared only
        // after the join, because clearing it earlier would keep the old loop running.
        if(thread != null){   
            try {
                thread.join();
            } catch(Exception e) { }
        }
        finished = false;
        // The new thread runs this object's run().
        thread = new Thread(this);
        thread.start();
    }
    //bucla threadului: asteapta 50 ms la fiecare pas pana cand finished devine true
    //starea 0 creeaza conexiunea la server, starea 1 alege mesajul urmator, starea 2 asteapta raspunsul
    @Override
    public final void run() 
    {
        while(!finished) 
        {
            try 
            {
                // wait needs this object's monitor; it acts as a 50 ms sleep that a notify on this
                // object can cut short. Interrupts are ignored.
                synchronized(this) 
                {
                    this.wait(50);
                }
            } 
            catch(Exception e) { }
            // este buclă care va rula cât timp finished este false
            if (finished)
                break;

            switch (state) 
            {
                case 0: //se verifica daca net-ul se poate initializa
                        // A default URL of "0" counts as disabled: state stays 0 and the check
                        // repeats every tick.
                        if (settings.enabled && GameEngine.defaultServerUrl.compareTo("0") != 0) {
                            serverConfig = new HttpRequestTask(GameEngine.defaultServerUrl);
                            // Registers this sender as the task's listener and hands the task the
                            // engine.
                            serverConfig.listener = this;
                            serverConfig.manager = settings;

                            state = 1;
                        }
                        break;
                //case 1 is ready , se verifica daca se poate trimite mesajul sau nu
                case 1:
                        // Not ready: state stays 1 and the check repeats on the next tick.
                        if (!settings.trackingActive || !settings.isReady()) {
                            //Not ready to send messages. Retry later
                            break;
                        }

                        boolean isPaused = (pauseSeconds > 0);
                        if(isPaused)
                        {
                            // Whole seconds, and the difference must exceed pauseSeconds. Example:
                            // pauseSeconds 5 resumes once 6000 ms have passed (diff 6 > 5).
                            long diff = ((EventSender.getMilliseconds() - lastTickTime) / 1000);
                            if(diff > pauseSeconds) //timeout-ul a trecut
                            {
                                isPaused = false;
                                pauseSeconds = 0;
                            }
                        }

                        if(!isPaused) //ready to send messages; slots 1 and 0 have priority over the batches in slot 2
                        {
                            // Slot 1 is checked before slot 0. Each post ends the tick with break,
                            // so at most one message is sent per tick.
                            if(store.has(1))
                            {
                                currentMessage = loadMessage(1);

                                if(currentMessage != null)
                                {
                                    prepareMessage(currentMessage, 1);
                                    settings.flush();
                                    // Waits for the reply; only onResponse moves the state out of
                                    // 2.
                                    state = 2;
                                    break;
                                }
                            }

                            if(store.has(0))
                            {
                                currentMessage = loadMessage(0);

                                if(currentMessage != null)
                                {
                                    prepareMessage(currentMessage, 0);
                                    settings.flush();
                                    state = 2;
                                    break;
                                }
                            }
                            //Process the batched messages
                            if(store.has(2))
                            {
                                // Slot 2 is not posted. Its events are processed here and put on
                                // the event queue, and the state stays 1.
                                currentMessage = loadMessage(2);

                                if(currentMessage != null)
                                {
                                    try 
                                    {                                                
                                        JSONArray eventArray0 = currentMessage.json.getJSONArray("events");

                                        if(eventArray0.length() > 0)
                                        {
                                            //Merge batched events of the same type and promote the full ones to normal events
                                            boolean promoted = false;
                                            // Elements removed while this loop runs are handled by
                                            // re-reading eventArray0 and stepping i back.
                                            for(int i=0; i<eventArray0.length(); i++)
                                            {
                                                JSONObject event  = (JSONObject)eventArray0.get(i);
                                                // A missing type or event definition throws, which
                                                // jumps to the catch below; slot 2 is still removed
                                                // after that catch.
                                                int eventId = event.getInt("type");

                                                JSONObject saveObj = settings.eventTypes.getJSONObject(eventId + "");
                                                    int batchSize = 0;

                                                    // batch_size is preferred over pointcut_batch_size.
                                                    // With neither key, batchSize is 0, so the event is
                                                    // promoted at once.
                                                    if(saveObj.has("batch_size")) 
                                                    {
                                                        batchSize = saveObj.getInt("batch_size");
                                                    } 
                                                    else if(saveObj.has("pointcut_batch_size")) 
                                                    {
                                                        batchSize = saveObj.getInt("pointcut_batch_size");
                                                    }

                                                    JSONArray params = saveObj.getJSONArray("params");
                                                    boolean hasBatching = false;
                                                    
                                                    // hasBatching is true when any param carries a
                                                    // "batching" key; those params are summed on merge
                                                    // instead of compared.
                                                    for(int k = 0; k < params.length(); k++)
                                                        if(params.getJSONObject(k).has("batching"))
                                                            hasBatching = true;

                                                    boolean sameEvent = true;
                                                    // After each merge the labeled loop restarts, so the
                                                    // count check below is made again with the new
                                                    // count.
                                                    data_merge_loop:
                                                    while(sameEvent)
                                                    {
                                                        // Example: batch_size 5, this event count 3, a later
                                                        // matching event count 2. They merge to count 5, the
                                                        // loop restarts, 5 < 5 fails, and the event is
                                                        // promoted.
                                                        JSONObject evData = ((JSONObject)eventArray0.get(i)).getJSONObject("data");
                                                        //If batching is disabled or the batch is full, the event is promoted
                                                        if(!settings.disableBatching && evData.getInt("count") < batchSize)
                                                        { 
                                                            // Only events after i are scanned, so merged events
                                                            // are always absorbed into the earliest one of their
                                                            // kind.
                                                            for(int j=i+1; j<eventArray0.length(); j++)//merge cu toate evenimentele ulterioare de acelasi tip
                                                            {
                                                                if(((JSONObject)eventArray0.get(j)).getInt("type") == eventId) 
                                                                { //find same event type with the same non-batching params
                                                                    JSONObject otherEvData = ((JSONObject)eventArray0.get(j)).getJSONObject("data");

                                                                    boolean matchesEvent = true;

                                                                for(int k = 0; k < params.length(); k++)
                                                                {
                                                                    JSONObject param = params.getJSONObject(k);
                                                                    String paramName = param.getString("p");
                                                                    // Every non-batching param must be equal for two
                                                                    // events to merge. A param missing from the other
                                                                    // event throws.
                                                                    if(!param.has("batching") && !otherEvData.get(paramName).equals(evData.get(paramName)))
                                                                    {
                                                                        matchesEvent = false;
                                                                        break;
                                                                    }
                                                                }

                                                                // A mismatch moves on to the next j; on a match the
                                                                // block below merges the two events.
                                                                if(!matchesEvent)
                                                                    continue;
                                                                    {   //COMBINE

                                                                        //count+other.count
                                                                        evData.put("count", otherEvData.getInt("count") + evData.getInt("count"));

                                                                        //sum the batching params
                                                                        if(hasBatching)
                                                                        {
                                                                            // Batching params are summed as ints, one key at a
                                                                            // time.
                                                                            for(int k = 0; k < params.length(); k++)
                                                                            {
                                                                                JSONObject param = params.getJSONObject(k);
                                                                                String paramName = param.getString("p");
                                                                                if(param.has("batching"))
                                                                                    evData.put(paramName, otherEvData.getInt(paramName) + evData.getInt(paramName));
                                                                            }
                                                                        }

                                                                        // removeJsonElement returns the array without
                                                                        // element j, which is assigned back. The restart
                                                                        // then rescans with the new length.
                                                                        eventArray0 = AppLogger.removeJsonElement(eventArray0, j);
                                                                        continue data_merge_loop;
                                                                    }
                                                                }
                                                            }
                                                            // Reached when no later event matches, so the event
                                                            // stays with its count below batchSize.
                                                            sameEvent = false; //no more events to merge
                                                        } 
                                                        else
                                                        {
                                                            // Example: count 5 with batching params becomes
                                                            // count_sb 5 and count 1; without batching params
                                                            // count keeps 5 and count_sb is 1.
                                                            if (hasBatching)
                                                            {
                                                                evData.put("count_sb", evData.getInt("count"));
                                                                evData.put("count", 1);
                                                            }
                                                            else
                                                                evData.put("count_sb", 1);

                                                            JsonResult jsonResult = new JsonResult();
                                                            // Type 0 is used for promoted events and type 2 for
                                                            // events appended back to the batch.
                                                            jsonResult.type = 0;
                                                            jsonResult.id = eventId;

                                                            jsonResult.json = (JSONObject)eventArray0.get(i);

                                                            // The event gets the current token and fresh ts and
                                                            // ts_local values, replacing any it carried.
                                                            jsonResult.json.put("token", settings.token());
                                                            String unixTime = "" + GameEngine.unixTime();
                                                            String localTimestamp = "" + GameEngine.localTimestamp();

                                                            jsonResult.json.put("ts",       Integer.parseInt(unixTime));
                                                            jsonResult.json.put("ts_local", Integer.parseInt(localTimestamp));
                                                            jsonResult.json.getJSONObject("data").put("connectivity", GameEngine.connectivity());

                                                            // Promoted events are enqueued with false; events
                                                            // appended back use true.
                                                            settings.eventQueue.enqueue(jsonResult, false);
                                                            settings.flush();
                                                           AppLogger.log("Promoted batch event " + eventId + " to normal events:"+jsonResult.toString() , 1);

                                                            // Removing index i shifts the next event down to i,
                                                            // and i-- makes the loop read it next rather than
                                                            // skip it.
                                                            eventArray0 = AppLogger.removeJsonElement(eventArray0, i);
                                                            i--;
                                                            promoted = true;
                                                            sameEvent = false;
                                                        }
                                                    }
                                            }    

                                            //The remaining events are promoted the first time, afterwards appended back to the batch
                                            for(int i=0; i<eventArray0.length();i++)
                                            {
                                                // Events left here are those still below their batch
                                                // size after merging.
                                                JSONObject event  = (JSONObject)eventArray0.get(i);
                                                int eventId = event.getInt("type");

                                                JsonResult jsonResult = new JsonResult();
                                                jsonResult.type = 2;
                                                jsonResult.id = eventId;
                                                boolean probbedEvent = false;

                                                // Only on the first pass over slot 2 are unfilled
                                                // batches promoted as well; later passes send them
                                                // back to the batch.
                                                if(!batchAppended) //only once
                                                {
                                                    JSONObject saveObj = settings.eventTypes.getJSONObject(eventId + "");                                        

                                                    JSONArray params = saveObj.getJSONArray("params");
                                                    boolean hasBatching = false;

                                                    for(int k = 0; k < params.length(); k++)
                                                        if(params.getJSONObject(k).has("batching"))
                                                            hasBatching = true;

                                                    // Promotion here follows the same count and count_sb
                                                    // rule as the promotion above.
                                                    JSONObject evData = ((JSONObject)eventArray0.get(i)).getJSONObject("data");

                                                    if(hasBatching)
                                                    {
                                                        evData.put("count_sb", evData.getInt("count"));
                                                        evData.put("count", 1);
                                                    }
                                                    else
                                                        evData.put("count_sb", 1);

                                                    jsonResult.type = 0;
                                                    jsonResult.json = (JSONObject)eventArray0.get(i);

                                                    jsonResult.json.put("token", settings.token());
                                                    String unixTime = "" + GameEngine.unixTime();
                                                    String localTimestamp = "" + GameEngine.localTimestamp();

                                                    jsonResult.json.put("ts",       Integer.parseInt(unixTime));
                                                    jsonResult.json.put("ts_local", Integer.parseInt(localTimestamp));
                                                    jsonResult.json.getJSONObject("data").put("connectivity", GameEngine.connectivity());

                                                    settings.eventQueue.enqueue(jsonResult, false);
                                                    // probbedEvent keeps this event out of the fallback
                                                    // below; promoted triggers the extra queue entry
                                                    // after the loop.
                                                    promoted = probbedEvent = true;
                                                    settings.flush();
                                                    AppLogger.log("Promoted [first time] batch event " + eventId + " to normal events:" + jsonResult.toString(), 1);
                                                }

                                                if(!probbedEvent)
                                                {
                                                    //FALLBACK
                                                    jsonResult.json = (JSONObject)eventArray0.get(i);
                                                    // Appended back with type 2, keeping the event's
                                                    // existing data as it is.
                                                    settings.eventQueue.enqueue(jsonResult, true);
                                                    AppLogger.log("Appended back batch event " + eventId + ":" + jsonResult.toString(), 1);
                                                }
                                            }

                                            // Set after the first processing whatever the outcome,
                                            // so every later pass appends back instead of
                                            // promoting.
                                            batchAppended = true;

                                            if(promoted)
                                            {
                                                //signal the queue that events were promoted
                                                JsonResult jsonResult = new JsonResult(0, 3);
                                                settings.eventQueue.enqueue(jsonResult, false);
                                            }
                                        }
                                    } 
                                    catch (Exception e) {
                                       AppLogger.exception(e);                              
                                    }

                                    // Slot 2 is removed even after an exception, so its events
                                    // remain only as the queue entries already made.
                                    store.remove(2);
                                    settings.flush();
                                }
                            }
                        }
                        break;
                case 2:
                        // Polled every tick while in state 2; only onResponse changes the state
                        // from here.
                        if(serverConfig != null)
                         serverConfig.handleResponse();
                         break;
                default: break;
            }
        }
    }
}
