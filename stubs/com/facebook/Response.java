package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x: the Graph's reply to a request, an object or an error. */
public class Response {
    private final GraphObject graphObject;
    private final FacebookServiceException error;

    Response(JSONObject reply) {
        JSONObject error = reply.optJSONObject("error");
        this.error = error == null ? null : new FacebookServiceException(400, error.optInt("code"), error.optString("type"), error.optString("message"));
        this.graphObject = error == null ? GraphObject.Factory.create(reply, GraphObject.class) : null;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookServiceException getError() {
        return error;
    }
}
