/*
 * Stand-in for Facebook SDK 3's Request (SDK 3 cannot share the class path with SDK 16): a Graph API
 * call. No SDK 3 session is ever open here, so nothing is sent: each request is answered with an
 * error.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mCallback = callback;
    }

    public void setVersion(String version) {
    }

    Callback getCallback() {
        return mCallback;
    }

    public static Response executeAndWait(Request request) {
        return new Response(null, new Response.Error(-1, "Facebook SDK 3 requests are not available"));
    }
}
