/* Stand-in for the Kate VK API's Auth (com.perm.kate.api, not served): the VK OAuth (implicit flow) sign-in address. */
package com.perm.kate.api;

import android.net.Uri;

public class Auth {
    public static final String redirect_url = "https://oauth.vk.com/blank.html";

    private Auth() {
    }

    public static String getSettings() {
        return "wall,friends,offline";
    }

    public static String getUrl(String appId, String settings) {
        return "https://oauth.vk.com/authorize?client_id=" + Uri.encode(appId) + "&scope=" + Uri.encode(settings)
                + "&redirect_uri=" + Uri.encode(redirect_url) + "&display=touch&response_type=token";
    }
}
