/*
 * Stand-in for the older VK SDK's VKSdk (com.vk.sdk; the served 1.6.x/2.x releases have another
 * API): VK sign-in is not available in this build, so authorize reports access denied to the
 * listener, and there is never a session to wake up.
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

public class VKSdk {
    private static VKSdkListener sListener;
    private static VKAccessToken sAccessToken;

    private VKSdk() {
    }

    public static void initialize(VKSdkListener listener, String appId) {
        initialize(listener, appId, null);
    }

    public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
        sListener = listener;
        sAccessToken = token;
    }

    public static void authorize(String[] scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        final VKSdkListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAccessDenied(new VKError("VK sign-in is not available"));
            }
        });
    }

    public static boolean wakeUpSession() {
        return sAccessToken != null;
    }

    public static boolean isLoggedIn() {
        return sAccessToken != null;
    }

    public static VKAccessToken getAccessToken() {
        return sAccessToken;
    }

    public static void logout() {
        sAccessToken = null;
    }
}
