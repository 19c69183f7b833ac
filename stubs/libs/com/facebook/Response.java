/*
 * Stand-in for Facebook SDK 3's Response (SDK 3 cannot share the class path with SDK 16): the
 * answer to a Request; here always an error, with no graph object. (SDK 3's FacebookRequestError
 * shares its name with SDK 16's, which needs an initialised SDK 16: the error here is Response.Error.)
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject mGraphObject;
    private final Error mError;

    public static class Error {
        private final int mErrorCode;
        private final String mErrorMessage;

        Error(int errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        @Override
        public String toString() {
            return "{HttpStatus: -1, errorCode: " + mErrorCode + ", errorMessage: " + mErrorMessage + "}";
        }
    }

    Response(GraphObject graphObject, Error error) {
        mGraphObject = graphObject;
        mError = error;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    public Error getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + mGraphObject + ", error: " + mError + "}";
    }
}
