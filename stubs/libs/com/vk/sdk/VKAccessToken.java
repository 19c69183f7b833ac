/*
 * Stand-in for the older VK SDK's VKAccessToken (com.vk.sdk, no served version has this API): a VK
 * sign-in token. Sign-in never succeeds in this build, so no token is ever stored or restored.
 */
package com.vk.sdk;

import android.content.Context;

public class VKAccessToken {
    public String accessToken;
    public String userId;

    public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
        return null;
    }
}
