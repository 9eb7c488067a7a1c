package com.facebook;

import android.os.AsyncTask;

/** Stand-in for the Facebook SDK 3.x: sends requests in the background and calls their callbacks on the main thread. */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response[]> {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    @Override
    protected Response[] doInBackground(Void... unused) {
        Response[] responses = new Response[requests.length];
        for (int i = 0; i < requests.length; i++) {
            responses[i] = requests[i].send();
        }
        return responses;
    }

    @Override
    protected void onPostExecute(Response[] responses) {
        for (int i = 0; i < requests.length; i++) {
            requests[i].complete(responses[i]);
        }
    }
}
