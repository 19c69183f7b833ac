/* Stand-in for the older VK SDK's VKUIHelper (com.vk.sdk, no served version has this API): the SDK shows no screens here, so it keeps no activity. */
package com.vk.sdk;

import android.app.Activity;

public class VKUIHelper {
    private VKUIHelper() {
    }

    public static void onCreate(Activity activity) {
    }
}
