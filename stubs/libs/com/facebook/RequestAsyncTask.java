/* Stand-in for Facebook SDK 3's RequestAsyncTask (SDK 3 cannot share the class path with SDK 16): runs requests off the main thread and hands each response to its request's callback. */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
    private final Request[] mRequests;

    public RequestAsyncTask(Request... requests) {
        mRequests = requests;
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : mRequests) {
            responses.add(Request.executeAndWait(request));
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < mRequests.length; i++) {
            if (mRequests[i].getCallback() != null) {
                mRequests[i].getCallback().onCompleted(responses.get(i));
            }
        }
    }
}
