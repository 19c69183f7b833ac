/*
 * Runs the VK OAuth login inside a WebView and stores the resulting access token. onCreate takes
 * one of two paths. If Settings already reports VK auth, it finishes at once with RESULT_OK.
 * Otherwise it clears cookies and loads the authorization URL. Every page start is passed to
 * parseUrl, which waits on a background thread for the redirect URL. It then pulls the token out,
 * marks User and Settings as authorised and closes with RESULT_OK. Back closes with
 * RESULT_CANCELED, so the caller learns the outcome only from the result code.
 */
package ru.dormelor.bestru.social.vkontakte;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anews.com.R;

import com.perm.kate.api.Auth;

import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.utill.Logger;
import ru.dormelor.bestru.utill.Settings;

public class VkontakteActivity extends Activity implements Constants {

    private WebView authWebView;
    private Settings mSettings;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mSettings = new Settings(this);
        mUser = User.getInstance(this);

        if (mSettings.isAuthVk()) {
            closeForm(Activity.RESULT_OK);
        } else {
            // Cookies are wiped before the page loads, so the login form can't reuse an earlier VK
            // session and the user must sign in again.
            CookieSyncManager.createInstance(this);
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            authWebView = (WebView) findViewById(R.id.auth_activity_wb);
            final String url = Auth.getUrl("YOUR_VK_APP_ID", Auth.getSettings());
            Logger.logVerbose("VkontakteActivity", url);
            authWebView.getSettings().setJavaScriptEnabled(true);

            // Only onPageStarted does work, so the redirect URL is examined as soon as navigation
            // to it begins, before any page content arrives.
            authWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    parseUrl(url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            authWebView.loadUrl(url);
        }
    }

    /**
     * Null, empty and non-redirect URLs are ignored. Only a URL starting with Auth.redirect_url
     * triggers saving the token and closing the screen.
     */
    private void parseUrl(final String url) {
        if (url == null || "".equals(url))
            return;

        new Thread() {
            @Override
            public void run() {
                String decodedUrl = url;
                if (url.startsWith(Auth.redirect_url)) {
                    // the token comes in the fragment, turn it into a query to parse it
                    decodedUrl = url.replace("#", "?");
                    // Example: the redirect URL followed by "#access_token=abc&expires_in=0"
                    // becomes the same URL with "?access_token=abc&expires_in=0", so
                    // getQueryParameter("access_token") returns "abc".
                    final Uri uri = Uri.parse(decodedUrl);
                    final String token = uri.getQueryParameter("access_token");
                    final String expires_in = uri.getQueryParameter("expires_in");
                    final String user_id = uri.getQueryParameter("user_id");
                    if (token == null || "".equals(token)) {
                        closeForm(Activity.RESULT_CANCELED);
                        return;
                    }

                    // The auth flag is written after the token, and once it is true the next
                    // onCreate skips the WebView and returns RESULT_OK immediately.
                    mUser.authWithVkontakte();
                    mSettings.setVkAccessToken(token);
                    mSettings.setVkAuth(true);

                    closeForm(Activity.RESULT_OK);
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeForm(Activity.RESULT_CANCELED);
    }

    /**
     * The result is set before finish so the caller's onActivityResult receives this code.
     */
    private void closeForm(int code) {
        this.setResult(code);
        this.finish();
    }
}
