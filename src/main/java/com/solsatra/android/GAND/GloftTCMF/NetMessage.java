package com.solsatra.android.GAND.GloftTCMF;

import org.json.JSONArray;
import org.json.JSONObject;

/** A tracking package: its header fields and its "events" array, as MessageStore keeps it. */
public final class NetMessage {
    public JSONObject json;

    public NetMessage(JSONObject json) {
        this.json = json;
    }

    /** The package's id, or "" before it has one. */
    public String uuid() {
        return json.optString("uuid");
    }

    /** The events it holds. */
    public int size() {
        JSONArray events = json.optJSONArray("events");
        return events == null ? 0 : events.length();
    }

    public String toString() {
        return json.toString();
    }
}
