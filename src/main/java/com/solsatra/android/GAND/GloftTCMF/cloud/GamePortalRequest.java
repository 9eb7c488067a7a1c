/*
 * One HTTP call queued in GamePortalManager: it holds the relative URL, optional URL and post
 * parameters, a tag and an HttpConnection. Its state field (0 to 4) is advanced by the manager's
 * update, which calls onError or onSuccess once and then, seeing isCompleted, calls cleanup and
 * drops the request. Callback exceptions are caught and printed, so they never reach the manager's
 * loop.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android.GAND.GloftTCMF.HttpConnection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GamePortalRequest
{
    GameEngine owner;
    int requestType;
    String url;
    String baseUrl;
    String serverUrl;
    String tag;
    QueryString urlParams;
    QueryString postParams;

    /**
     * Releases the connection and clears the request data but leaves state unchanged, so
     * isCompleted stays true after cleanup.
     */
    public final void cleanup()
    {
        connection.cleanup();
        requestType = 0;
        url = null;
        tag = null;
        urlParams = null;
        postParams = null;
    }

    int state;
    HttpConnection connection;
    private Hashtable headers;
    private Vector pendingParams;

    /**
     * Type 1 request with no parameters; the manager's tick uses this form.
     */
    public GamePortalRequest(int i, String s, String s1)
    {
        headers = null;
        pendingParams = null;
        serverUrl = null;
        tag = null;
        state = 0;
        connection = new HttpConnection(false);
        requestType = 1;
        url = s;
        tag = s1;
        urlParams = null;
        postParams = null;
    }

    void onError(GamePortalRequest gameportalrequest)
    {
        try
        {
            GameEngine.onRequestError(gameportalrequest);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    void onSuccess(GamePortalRequest gameportalrequest)
    {
        try
        {
            GameEngine.onRequestSuccess(gameportalrequest);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // A failed success handler also calls setLoading(false) on the engine.
            GameEngine.setLoading(false);
        }
    }

    public GamePortalRequest(int i, String s, String s1, String s2, QueryString querystring)
    {
        headers = null;
        pendingParams = null;
        serverUrl = null;
        tag = null;
        state = 0;
        connection = new HttpConnection(false);
        requestType = 1;
        url = s;
        tag = s2;
        serverUrl = s1;
        urlParams = querystring;
        postParams = null;
    }

    /**
     * Type 2 request: urlParams are added to the URL and postParams form the body sent in state 0.
     */
    public GamePortalRequest(int i, String s, String s1, String s2, QueryString querystring, QueryString querystring1)
    {
        headers = null;
        pendingParams = null;
        serverUrl = null;
        tag = null;
        state = 0;
        connection = new HttpConnection(false);
        requestType = 2;
        url = s;
        tag = s2;
        serverUrl = s1;
        urlParams = querystring;
        postParams = querystring1;
    }

    public final boolean isCompleted()
    {
        return state == 4;
    }

    /**
     * Copies every response header into a new JsonObject as string pairs; with no headers the
     * object is empty. Values are cast to String, so a non-String header value throws
     * ClassCastException.
     */
    public final JsonObject buildResponseParams()
    {
        JsonObject jsonobject = new JsonObject();
        Hashtable hashtable = connection.responseHeaders;
        if(hashtable != null && hashtable.size() > 0)
        {
            Enumeration enumeration = hashtable.keys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String s = (String)enumeration.nextElement();
                String s1 = (String)hashtable.get(s);
                jsonobject.setString(s, s1);
            } while(true);
        }
        return jsonobject;
    }
}
