/*
 * Runs a social login inside a WebView. onCreate builds the login URL from the social key given by
 * SplashActivity, clears all WebView cookies and loads the page. Every navigation and every
 * finished page goes through checkUrl. Once the WebView reaches the app's own host on a page that
 * is not an intermediate "/complete/" one, getSessionIdAndProfile reads that host's cookies,
 * stores the sessionid value in User, reports an auth event, sets the result and finishes.
 */
package ru.dormelor.bestru.ui;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anews.com.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.apache.http.message.BasicHeader;

import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.utill.HttpUtil;
import ru.dormelor.bestru.utill.Logger;
import ru.valvario.analitics.AnalyticsTracker;

public class WebLoginActivity extends Activity implements Constants{

	public static final String PARAM_LOGGED = "loggenIntoAnews";

	/**
	 * %s takes the social key; for example "vk-oauth" gives a path of /api/login/vk-oauth/.
	 */
	public static final String AUTH_URL_PATTERN = "https://www.newsreader.example/api/login/%s/";

	public static final String AUTH_SOCIAL_KEY = "authSocialKey";

	private static final String TAG = WebLoginActivity.class.getSimpleName();

	public static final String AUTH_TITLE = "authTitle";

	/**
	 * Name of the cookie searched for after login.
	 */
	public static final String PARAM_SESSIONID = "sessionid";

	private WebView mWebView;

	private CookieManager mCookieManager;
	private String mSocialKey;
	/**
	 * Parses each pair of the WebView cookie string as if it were a set-cookie header.
	 */
	RFC2109Spec cookieSpec = new RFC2109Spec();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);
		// Precondition: the starting intent must carry extras, since getExtras() is dereferenced
		// directly.
		mSocialKey = getIntent().getExtras().getString(AUTH_SOCIAL_KEY);
		String url = String.format(AUTH_URL_PATTERN, mSocialKey);
		String title = getTitle(mSocialKey);
		setTitle(title);
		mCookieManager = CookieManager.getInstance();
		mCookieManager.setAcceptCookie(true);

		mWebView = (WebView) findViewById(R.id.activity_login_wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading app-host URLs itself once login is
				// complete.
				return checkUrl(url);

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// стандартная обработка отменяет загрузку страницы с ошибкой сертификата
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if (checkUrl(url)){
					// Replaces the finished app-host page with an empty document while the
					// activity finishes.
					view.loadDataWithBaseURL(null, "<html></html>", "", "", null);
				}
			}

		});

		// Clearing cookies first means any sessionid found later comes from this login, not from
		// an earlier session.
		mCookieManager.removeAllCookie();
		CookieSyncManager asyncCookieManager = CookieSyncManager.createInstance(this);
		asyncCookieManager.sync();

		try {
			URL currentURL = new URL(SplashActivity.LOGIN_URL);
			String curCookie = mCookieManager.getCookie(currentURL.getHost());
			// Logs only whether a cookie exists, not its value.
			Logger.logVerbose("testCurCookieLog", "cookie present: " + (curCookie != null));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		mWebView.loadUrl(url);

	}

	/**
	 * Maps the three known tags to titles; null or any other tag gets the generic auth title.
	 */
	private String getTitle(String socialTag) {
		String title = "";
		if ("facebook".equals(socialTag)) {
			title = getString(R.string.str_login_facebook);
		} else if ("vk-oauth".equals(socialTag)) {
			title = getString(R.string.str_login_vkontakte);
		} else if ("google-oauth2".equals(socialTag)) {
			title = getString(R.string.str_login_google);
		}
		else{
			title = getString(R.string.str_auth);
		}
		return title;
	}

	/**
	 * Check url is loading. If it redirect url, then read session id and input
	 * in preference
	 * 
	 * @param url
	 * @return if it redirect url, that this method return true, else return
	 *         false.
	 */
	private boolean checkUrl(String url) {
		// Null or empty URLs never end the login.
		if (url != null && !"".equals(url)) {
			Logger.logVerbose("checkURl", url);
			String host = SplashActivity.LOGIN_URL;
			if (url.startsWith(host)) {
				// если это не промежуточная страница "/complete/", то завершаем авторизацию.
				if (!url.contains("/complete/")){
					getSessionIdAndProfile();
					return true;
				}

			}
		}
		return false;
	}

	private void getSessionIdAndProfile() {
		boolean idFound = false;
		try {
			URL currentURL = new URL(SplashActivity.LOGIN_URL);
			String curCookie = mCookieManager.getCookie(currentURL.getHost());			
			HttpUtil httpUtil = new HttpUtil(this);
			httpUtil.setCookie(curCookie);
			// Origin for cookie parsing: the host, the URL's default port, path "/", not secure.
			CookieOrigin cookieOrigin = new CookieOrigin(currentURL.getHost(), currentURL.getDefaultPort(), "/",
					false);
			List<Cookie> cookies = new ArrayList<Cookie>();
			if (curCookie != null) {
				for (String pair : curCookie.split(";")) {
					if (pair.trim().length() > 0) {
						cookies.addAll(cookieSpec.parse(new BasicHeader("set-cookie", pair.trim()), cookieOrigin));
					}
				}
			}
			User user = User.getInstance(this);
			// The first cookie named sessionid wins; the loop stops after storing it and sending
			// the event.
			for (Cookie cookie : cookies) {
				if (PARAM_SESSIONID.equals(cookie.getName())) {
					idFound = true;
					String sessionId = cookie.getValue();
					
					Logger.logVerbose("profileCheckLog", "pref session id received");
					user.setSessionId(sessionId);
					user.setAuthInApp(true);
					user.setCurrentAuthSocialKey(mSocialKey);
					Map<String, String> map = new HashMap<String, String>();
					map.put("mSocialKey", mSocialKey);
					map.put("OS", "Android " + Build.VERSION.RELEASE);
					map.put("phone", getDeviceType());
					AnalyticsTracker.getInstance().trackEvent("auth",map );
					break;
				}
			}
			if (!idFound) {
				// No sessionid clears the stored session and the auth flag.
				user.setSessionId("");
				user.setAuthInApp(false);
			}

		} catch (MalformedCookieException e) {
			// On a parse or URL failure idFound stays false, so the result is canceled, but the
			// stored user is not cleared.
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// RESULT_OK only when a sessionid cookie was found.
		if (idFound) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
	/**
	 * Device string in the form PRODUCT-MODEL_MANUFACTURER, sent with the auth event.
	 */
	public static final String getDeviceType() {
		return Build.PRODUCT + "-" + Build.MODEL + "_" + Build.MANUFACTURER;
	}

}
