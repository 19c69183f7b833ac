/*
 * Shows one news article inside an in-app WebView with back, forward, refresh, share and
 * open-in-browser actions. onCreate reads the URL and an optional feed title from the launching
 * Intent, configures the WebView and loads the page with a fixed Referer header. A WebViewClient
 * sends every later link through the same header and keeps the back and forward icons in step with
 * the history. MyChromeClient swaps the page container for a full-screen custom view such as
 * video, and a back press leaves that view before it leaves the screen. finish and onDestroy both
 * blank the WebView and set mWebView to null.
 */
package ru.dormelor.bestru.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import anews.com.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.view.CustomWebView;
import ru.dormelor.bestru.utill.Analytics;

public class FullNewsWebViewActivity extends ActionBarActivity {
	/**
	 * The launching Intent must carry PARAM_FULL_URL or the screen closes at once;
	 * PARAM_FEED_TITLE is optional, and the URL is shown as the title when it is absent.
	 */
	public final static String PARAM_FULL_URL = "paramFullUrl";
	public final static String PARAM_FEED_TITLE = "paramFeedTitle";
	private final static String TAG = FullNewsWebViewActivity.class.getSimpleName();

	/**
	 * Set in onCreateOptionsMenu; the WebViewClient callbacks swap these icons between enabled and
	 * disabled drawables after each navigation.
	 */
	private MenuItem mBackItem;
	private MenuItem mForwardItem;
	public MenuItem mShareItem;
	private ActionBar mActionBar;

	// here register ui elements
	private CustomWebView mWebView;
	private ProgressBar mProgress;
	// containers for the web page and for full screen video
	private FrameLayout mTargetView;
	private FrameLayout mContentView;
	/**
	 * Non-null only while a full-screen custom view is shown; onBackPressed checks it to choose
	 * between hiding that view and finishing.
	 */
	public View mCustomView;
	/**
	 * Kept from onShowCustomView and invoked in onHideCustomView, so the WebView is told the
	 * custom view is gone.
	 */
	public WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyChromeClient mClient;

	private L logger;

	private String mUrl;
	private String feedTitle;
	private ShareActionProvider mShareProvider;
	private ShareActionProvider.OnShareTargetSelectedListener mShareListener;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger = new L();
		// View as activity_full
		setContentView(R.layout.activity_full_view);

		// Init ui elements
		mWebView = (CustomWebView) findViewById(R.id.activity_full_view_wv);
		mProgress = (ProgressBar) findViewById(R.id.activity_full_view_progress);
		mContentView = (FrameLayout) findViewById(R.id.main_content);
		mTargetView = (FrameLayout) findViewById(R.id.target_view);

		mClient = new MyChromeClient();
		mWebView.setWebChromeClient(mClient);

		Bundle param = getIntent().getExtras();
		if (param == null || !param.containsKey(PARAM_FULL_URL)) {
			// close screen
			finish();
			// this screen is not supported for non param calls
			return;
		}
		mUrl = param.getString(PARAM_FULL_URL);
		feedTitle = param.getString(PARAM_FEED_TITLE);
		// Creates the CookieSyncManager singleton and syncs it, so WebView cookies are written to
		// persistent storage.
		CookieSyncManager.createInstance(this).sync();
		// The chrome client reports progress as a percentage, so a maximum of 100 lets
		// onProgressChanged pass the value straight to the bar.
		mProgress.setMax(100);
		logger.start("initialization");
		// The immersive flags need API 19, hence the version check; older devices keep the normal
		// system bars.
		if (Build.VERSION.SDK_INT >= 19) {
			// Ask the system for fullscreen
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		final WebSettings webViewSettings = mWebView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setLoadsImagesAutomatically(true);
		webViewSettings.setDomStorageEnabled(true);
		// Applies the same DOM storage setting again through reflection; any failure is swallowed
		// so setup carries on.
		try {
			Method m = WebSettings.class.getMethod("setDomStorageEnabled",
					Boolean.TYPE);
			m.invoke(mWebView.getSettings(), true);
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
		}

		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webViewSettings.setBuiltInZoomControls(true);
		// setDisplayZoomControls is available from API 11
		if (Build.VERSION.SDK_INT >= 11)
			webViewSettings.setDisplayZoomControls(false);

		webViewSettings.setUseWideViewPort(true);
		webViewSettings.setSupportZoom(true);
		// Rendering starts at 100 percent; the built-in zoom stays usable by gesture because only
		// its on-screen buttons are hidden above.
		mWebView.setInitialScale(100);

		// Actionbar
		mActionBar = getSupportActionBar();
		// This title holds until onPageFinished finds a non-empty page title.
		if (feedTitle != null)
			mActionBar.setTitle(feedTitle);
		else
			mActionBar.setTitle(mUrl);

		mActionBar.setDisplayHomeAsUpEnabled(true);

		mWebView.setLongClickable(true);

		// Replaces the LOAD_DEFAULT mode set earlier, so pages are loaded from the network rather
		// than the cache.
		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		Analytics.openPage(this, "Full news web page");
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String scheme = Uri.parse(url).getScheme();
				if (scheme != null && !"http".equalsIgnoreCase(scheme)
						&& !"https".equalsIgnoreCase(scheme)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException ex) {
						L.e(ex);
					}
					return true;
				}
				logger.start("start loading");
				try {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", "http://android.portal.example/");
					view.loadUrl(url, extraHeaders);

					if (view.canGoBack())
						mBackItem.setIcon(R.drawable.back_web_browser);
					else
						mBackItem.setIcon(R.drawable.back_disabled_web_browser);

					if (view.canGoForward())
						mForwardItem.setIcon(R.drawable.forward_web_browser);
					else
						mForwardItem
								.setIcon(R.drawable.forward_disabled_web_browser);
				} catch (Exception ex) {
					L.e(ex);
					closeWithError();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// A page with an empty title leaves the current action bar title in place.
					String title = view.getTitle();
					if (!TextUtils.isEmpty(title))
						mActionBar.setTitle(view.getTitle());
					if (view.canGoBack())
						mBackItem.setIcon(R.drawable.back_web_browser);
					else
						mBackItem.setIcon(R.drawable.back_disabled_web_browser);

					if (view.canGoForward())
						mForwardItem.setIcon(R.drawable.forward_web_browser);
					else
						mForwardItem
								.setIcon(R.drawable.forward_disabled_web_browser);
				} catch (Exception ex) {
					L.e(ex);
					closeWithError();
				}
				logger.end("start loading");
			}
		});

		try {
			// new URL rejects a string with no known protocol, and toURI rejects characters a URI
			// can't hold, such as a space; either failure skips the utf-8 default and only prints
			// the stack trace.
			URL u = new URL(mUrl);
			u.toURI();
			// only a valid URL gets utf-8 as default encoding
			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// Only records an analytics event when the user picks a share target.
		mShareListener = new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source,
					Intent intent) {
				Analytics.trackEvent(FullNewsWebViewActivity.this, null,
						"Full news actions", "Shared news");
				return true;
			}
		};
		logger.end("initialization");
		logger.start("load");
		// After recreation the page and its history come back through onRestoreInstanceState, so
		// the first load runs only on a fresh start.
		if (savedInstanceState == null) {

			try {
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "http://android.portal.example/");
				mWebView.loadUrl(mUrl, extraHeaders);
			} catch (Exception e) {
				L.e(e);
				closeWithError();
			}
		}
		logger.end("load");
	}

	private boolean mMenuInit = false;

	@Override
	public void onBackPressed() {
		// Here handle fullview
		if (mCustomView != null) {
			// The first back press only leaves full-screen mode and stays on the page; the next
			// one finishes.
			mClient.onHideCustomView();
		} else {
			finish();
		}

	}

	/**
	 * Moves the shown view between the page container and the full-screen container, keeping its
	 * state in the activity fields mCustomView and mCustomViewCallback.
	 */
	class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			mCustomViewCallback = callback;
			mTargetView.addView(view);
			mCustomView = view;
			mContentView.setVisibility(View.GONE);
			mTargetView.setVisibility(View.VISIBLE);
			// Hiding the content container and raising the target makes the custom view fill the
			// screen; the action bar is hidden as well so nothing covers it.
			mTargetView.bringToFront();

			getSupportActionBar().hide();

		}

		@Override
		public void onHideCustomView() {
			// The null check turns a second call, from onBackPressed or from the WebView itself,
			// into a no-op.
			if (mCustomView != null) {
				getSupportActionBar().show();
				mCustomView.setVisibility(View.GONE);
				// Remove the custom view from its container.
				mTargetView.removeView(mCustomView);
				mCustomView = null;
				mTargetView.setVisibility(View.GONE);
				// The callback runs after the view is detached, so the WebView can take back its
				// inline rendering.
				mCustomViewCallback.onCustomViewHidden();
				mContentView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Values above 100 are capped at the bar maximum set in onCreate.
			if (progress > 100)
				progress = 100;
			mProgress.setProgress(progress);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_web_browser, menu);

		mBackItem = menu.findItem(R.id.menu_back);
		mForwardItem = menu.findItem(R.id.menu_forward);
		mShareItem = menu.findItem(R.id.menu_share);
		mShareProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(mShareItem);

		// The first share text is the feed title, when present, and the original URL joined by a line break;
		// selecting the share item later replaces it with the current page's title and URL.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, feedTitle != null ? feedTitle + "\n\r" + mUrl : mUrl);
		mShareProvider.setShareIntent(shareIntent);
		mShareProvider.setOnShareTargetSelectedListener(mShareListener);
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the WebView's page and back/forward history saved in onSaveInstanceState.
		mWebView.restoreState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void closeWithError() {
		Toast.makeText(this, R.string.err_cant_download_news, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean isHandle = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			completeViewing();
			break;
		case R.id.menu_refresh:
			mWebView.reload();
			break;
		case R.id.menu_back:
			mWebView.goBack();
			break;
		case R.id.menu_forward:
			mWebView.goForward();
			break;
		case R.id.menu_share:
			// After in-page navigation the page shown can differ from mUrl, so the intent is
			// rebuilt from the WebView's current title and URL.
			Intent shareIntent = getContentInIntent();
			mShareProvider.setShareIntent(shareIntent);
			break;
		case R.id.menu_open_in_browser:
			// Opens the URL the screen was launched with, not the page the user has navigated to.
			Intent intentWeb = new Intent(Intent.ACTION_VIEW,
					Uri.parse(mUrl));
			startActivity(intentWeb);
			break;
		default:
			isHandle = super.onOptionsItemSelected(item);
		}
		return isHandle;
	}

	public Intent getContentInIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, mWebView.getTitle() + "\n\r"
				+ mWebView.getUrl());
		return shareIntent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView's back/forward list so a recreated activity can restore it instead of
		// reloading mUrl.
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Loading about:blank stops the current page, including any playing media; setting the
			// field to null makes this block run once even if finish has already run.
			mWebView.loadUrl("about:blank");
			mWebView.destroy();
			mWebView = null;
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		if (mWebView != null) {
			// Same teardown as onDestroy; whichever runs first blanks the page, and the null check
			// skips it in the other.
			mWebView.loadUrl("about:blank");
			mWebView.destroy();
			mWebView = null;
		}

		super.finish();
	}

	public void completeViewing() {
		finish();
	}
}
