/*
 * Shows a bundled HTML captcha page, passing it the stored captcha sid after '#'. When a URL with
 * the callback prefix is seen, the entered key is saved to Settings and the screen finishes with
 * RESULT_OK. The page is loaded only when Settings reports VK auth; otherwise the screen stays on
 * its empty layout.
 */
package ru.dormelor.bestru.social.vkontakte;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anews.com.R;

import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.utill.Logger;
import ru.dormelor.bestru.utill.Settings;

public class VkontakteCaptchaActivity extends Activity implements Constants {

    private WebView authWebView;
    private Settings mSettings;

    /**
     * Prefix that parseUrl matches; the entered captcha text follows it as the "capcha" query
     * parameter.
     */
    public static final String CALLBACK_CAPTCHA_URL = "bestru://app.example/vk.com?capcha=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mSettings = new Settings(this);

        if (mSettings.isAuthVk()) {
            authWebView = (WebView) findViewById(R.id.auth_activity_wb);
            authWebView.getSettings().setJavaScriptEnabled(true);
            authWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    parseUrl(url);
                    return url != null && url.startsWith(CALLBACK_CAPTCHA_URL);
                }
            });
            authWebView.loadUrl("file:///android_asset/vk_captcha/index.html#" + mSettings.getVkCaptchaSid());
        }
    }

    /**
     * Does nothing for null, empty or non-callback URLs. Example: CALLBACK_CAPTCHA_URL + "abc"
     * stores "abc" as the captcha key and closes with RESULT_OK.
     */
    private void parseUrl(final String url) {
        if (url == null || "".equals(url))
            return;

        if (url.startsWith(CALLBACK_CAPTCHA_URL)) {
            // the captcha key is passed in the "capcha" query parameter
            final Uri uri = Uri.parse(url);
            final String captchaKey = uri.getQueryParameter("capcha");
            Logger.logVerbose("VkontakteCaptchaActivity", "Captcha: " + captchaKey);

            mSettings.setVkCaptchaKey(captchaKey);
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}
