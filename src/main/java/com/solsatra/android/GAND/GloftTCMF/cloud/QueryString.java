/*
 * Collects string pairs in a Hashtable and serialises them as "k=v" joined by '&', always ending
 * with "&visibility=None". Values are encoded with GLLib.encodeBytes when base64Encoded is set and
 * with TournamentManager.encode otherwise; keys are not encoded. Pair order follows Hashtable
 * enumeration, not insertion order.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Enumeration;
import java.util.Hashtable;

public final class QueryString
{
    private Hashtable params;
    private boolean base64Encoded;
    private static int initialCapacity;

    QueryString()
    {
        params = null;
        base64Encoded = false;
        params = new Hashtable(initialCapacity);
        base64Encoded = false;
    }

    /**
     * Enables base64 encoding whatever the argument value.
     */
    QueryString(boolean flag)
    {
        params = null;
        base64Encoded = false;
        params = new Hashtable(initialCapacity);
        base64Encoded = true;
    }

    public final String toQueryString()
    {
        int j = 0;
        Enumeration enumeration = params.keys();
        String s = "";
        while(enumeration.hasMoreElements())
        {
            String s2 = enumeration.nextElement().toString();
            String s3 = params.get(s2).toString();
            String s1;
            if(base64Encoded)
                s1 = GLLib.encodeBytes(s3.getBytes());
            else
                s1 = TournamentManager.encode(s3);
            int i = j + 1;
            // The first pair gets no leading '&'; with no pairs the result starts with
            // "&visibility=None".
            if(j == 0)
            {
                s = (new StringBuffer()).append(s).append(s2).append("=").append(s1).toString();
                j = i;
            } else
            {
                s = (new StringBuffer()).append(s).append("&").append(s2).append("=").append(s1).toString();
                j = i;
            }
        }

        s = (new StringBuffer()).append(s).append("&visibility=None").toString();
        (new StringBuffer("queryString ================================")).append(s);
        (new Exception()).printStackTrace();
        return s;
    }

    /**
     * A repeated key replaces the earlier value; Hashtable throws NullPointerException on a null
     * key or value.
     */
    public final void put(String s, String s1)
    {
        params.put(s, s1);
    }

    static 
    {
        initialCapacity = 15;
    }
}
