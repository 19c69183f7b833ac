/* Stand-in for the older VK SDK's VKCaptchaDialog (com.vk.sdk, no served version has this API): no VK request is ever made here, so no captcha is ever asked for; show() shows nothing. */
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
