package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK 3.x: a Graph request. The stand-in Graph (StandInGraph) answers it
 * with the session's token.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod method;
    private Bundle parameters;
    private Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public static RequestAsyncTask executeBatchAsync(RequestBatch batch) {
        return (RequestAsyncTask) new RequestAsyncTask(batch.requests).execute();
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The Graph version whose reply shapes the stand-in answers in. */
    public String getVersion() {
        return "v2.2";
    }

    /**
     * Unlike the SDK, which sends an HTTP request to Facebook's Graph, this stub asks StandInGraph
     * synchronously, with a null token when there is no session.
     */
    Response send() {
        return new Response(StandInGraph.answer(session == null ? null : session.getAccessToken(), graphPath, parameters, method.name()));
    }

    void complete(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
