/*
 * Stand-in for Facebook SDK 3's Response (SDK 3 cannot share the class path with SDK 16): the
 * answer to a Request; here always an error (SDK 16's FacebookRequestError), with no graph object.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(GraphObject graphObject, FacebookRequestError error) {
        mGraphObject = graphObject;
        mError = error;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + mGraphObject + ", error: " + mError + "}";
    }
}
