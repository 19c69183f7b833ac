/*
 * Stand-in for Facebook SDK 3's Session (SDK 3 cannot share the class path with SDK 16, which the
 * current sign-in uses): Facebook sign-in through the SDK 3 API is not available in this build, so
 * opening a session reports CLOSED_LOGIN_FAILED to its callback and no session is ever opened.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        final Session session = new Session(activity);
        setActiveSession(session);
        session.failLogin(callback);
        return session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback,
            List<String> permissions) {
        return openActiveSession(activity, allowLoginUI, callback);
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, callback);
    }

    private void failLogin(final StatusCallback callback) {
        mState = SessionState.CLOSED_LOGIN_FAILED;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, mState, new Exception("Facebook sign-in (SDK 3) is not available"));
            }
        });
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // a session is never open here, so there is nothing to extend
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        mState = SessionState.CLOSED;
    }
}
