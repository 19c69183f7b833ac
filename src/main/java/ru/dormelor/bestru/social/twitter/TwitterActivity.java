/*
 * Runs the Twitter OAuth sign-in in a WebView and reports RESULT_OK once the access token pair is
 * stored. onCreate starts a worker thread that fetches a request token and posts it back to the UI
 * thread, which loads the authentication page. A WebViewClient watches for the callback URL, reads
 * the verifier from its query, and exchanges it for an access token on another thread. The
 * activity receives the pair through onLogin, stores it via TwitterManager and finishes; the
 * caught failures finish with the cancelled result set at start.
 */
package ru.dormelor.bestru.social.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anews.com.R;

import ru.dormelor.bestru.utill.Settings;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterActivity extends Activity implements IOnGetTwitterTokenCallback, ILoginTwitterCallback {

	/**
	 * Redirect target passed with the request-token call; pages whose URL starts with it trigger
	 * the token exchange.
	 */
	static final String CALLBACK_URL = "http://oauth-callback.example";
	static final String
			IEXTRA_AUTH_URL = "auth_url",
			IEXTRA_OAUTH_VERIFIER = "oauth_verifier",
			IEXTRA_OAUTH_TOKEN = "oauth_token";

	private Twitter twitter;
	private WebView webView = null;
	private TwitterManager twitterManager = null;
	private final Context mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tw_login);
		// Default result, so closing early or failing reports cancellation unless onLogin replaces
		// it.
		setResult(RESULT_CANCELED);

        this.webView=(WebView) findViewById(R.id.webView);
		this.twitterManager = new TwitterManager();
		// Shared by both worker threads: the request-token fetch and the later access-token
		// exchange use this same instance.
		this.twitter = twitterManager.initTwitter(mContext);
		GetTokenThread lt = new GetTokenThread(this,this);
		lt.start();
    }

    @Override
    public void onGetTokenCallback(RequestToken requesToken) {
		webView.loadUrl(requesToken.getAuthenticationURL());
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The listener keeps this request token because the exchange needs it together with the
		// verifier.
		webView.setWebViewClient(new WebCallbackListener(requesToken, this));
    }

	@Override
	public void onLogin(String accest_token, String access_tokent_secret){
		// Runs on the exchange thread started in shouldOverrideUrlLoading, not on the UI thread.
		twitterManager.saveToken(mContext, accest_token);
		twitterManager.saveSecret(mContext, access_tokent_secret);
		setResult(Activity.RESULT_OK);
		this.finish();
	}

	/**
	 * Fetches the request token off the UI thread, then hands it back on the UI thread because the
	 * callback drives the WebView.
	 */
	class GetTokenThread extends Thread {

		private IOnGetTwitterTokenCallback callback;

		public GetTokenThread(Activity mActivity, IOnGetTwitterTokenCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				// Clears any access token held by the shared instance before asking for a new
				// request token.
				twitter.setOAuthAccessToken(null);
				final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onGetTokenCallback(requestToken);
					}
				});
			} catch (TwitterException e) {
				// On failure the activity closes, and the result stays cancelled.
				e.printStackTrace();
				finish();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	class WebCallbackListener extends WebViewClient {

		RequestToken requestToken;
		ILoginTwitterCallback callback;

		public WebCallbackListener(RequestToken requestToken, ILoginTwitterCallback callback){
			this.requestToken = requestToken;
			this.callback = callback;
		}

		@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			boolean eq=url.startsWith(CALLBACK_URL);
			shouldOverrideUrlLoading(view, url);
			if(eq) {
				// Shows a plain waiting message instead of the callback page while the exchange
				// thread runs.
				view.loadDataWithBaseURL("", "loading... please wait", "text/html", "UTF-8", "");
			}else{
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			final Uri uri = Uri.parse(url);
			boolean eq=url.startsWith(TwitterActivity.CALLBACK_URL);
			// Exchange the verifier from the callback URL for an access token, only once
			if (uri != null && eq && !isLoading){
				isLoading = true;
				// For a callback URL ending in ?oauth_token=a&oauth_verifier=b, verifier is b; it
				// is null if the parameter is absent.
				final String verifier = uri.getQueryParameter(TwitterActivity.IEXTRA_OAUTH_VERIFIER);
				Thread t = new Thread(){
					public void run(){
						try {
							// Network call on this worker thread, combining the request token kept
							// by the listener with the verifier.
							AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
							// onLogin finishes the activity, yet the Settings writes below still
							// run afterwards on this thread.
							callback.onLogin(accessToken.getToken(), accessToken.getTokenSecret());
							Settings settings=new Settings(mContext);
							settings.setTwitterLogined(true);
							settings.setTwitterUserId(String.valueOf(twitter.getId()));
							settings.setTwitterAccessToken(accessToken.getToken());
							settings.setTwitterTokenSecret(accessToken.getTokenSecret());
							CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(TwitterActivity.this);
							cookieSyncMngr.sync();
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}
				};
				t.start();
			}
			// Returning false lets the WebView load every URL itself, the callback URL included.
			return false;
		}

		/**
		 * Set at the first callback URL and never reset, so each listener starts the exchange at
		 * most once even when onPageStarted and the WebView both call shouldOverrideUrlLoading.
		 */
		boolean isLoading = false;
	}
}
