/*
 * Opens one web page in an embedded WebView, with back, forward, refresh and share actions in the
 * action bar. onCreate reads the URL and an optional feed title, sets up the WebView and its
 * clients, builds a Referer header and prepares a share listener; without the URL extra it
 * finishes at once. The first load happens in onCreateOptionsMenu, after the menu items exist,
 * because both WebView callbacks set icons on the back and forward items. A failure while loading
 * or updating closes the screen with a toast through closeWithError.
 */
package ru.dormelor.bestru.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import anews.com.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ru.dormelor.bestru.utill.Logger;

public class FullViewActivity extends SherlockFragmentActivity {
	private static final String TAG = FullViewActivity.class.getSimpleName();
	
	public static final String PARAM_FULL_URL = "paramFullUrl";
	public static final String PARAM_FEED_TITLE = "paramFeedTitle";
	
	private WebView mWebView;
	private ProgressBar mProgress;

	/**
	 * These menu items stay null until onCreateOptionsMenu runs.
	 */
	private MenuItem mForwardItem;
	private MenuItem mBackItem;
	public MenuItem mShareItem;
	
	private ActionBar mActionBar;
	
	private String mUrl;
	/**
	 * Holds the single Referer header that goes with every load this activity starts.
	 */
	private Map<String,String> mHeaders=new HashMap<String,String>();
	
	private ShareActionProvider mShareProvider;
	private ShareActionProvider.OnShareTargetSelectedListener mShareListener;
	
	private boolean mMenuInit=false;

	
	public FullViewActivity() {
		super();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_full_view);
		
		Bundle params=getIntent().getExtras();

		// The URL extra is required; without it nothing is set up and the activity finishes.
		if (params!=null && params.containsKey(PARAM_FULL_URL)){
			mUrl=params.getString(PARAM_FULL_URL);
			
			String feedTitle=params.getString(PARAM_FEED_TITLE);
			
			mWebView=(WebView) findViewById(R.id.activity_full_view_wv);
			mProgress=(ProgressBar)findViewById(R.id.activity_full_view_progress);
			// The maximum of 100 matches the 0–100 progress the chrome client passes through.
			mProgress.setMax(100);
			
			WebSettings webSettings = mWebView.getSettings();
			
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			// Pages are always fetched from the network, and the user agent string is set to
			// "Android".
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setUserAgentString("Android");
			webSettings.setBuiltInZoomControls(true);
			
			// setDisplayZoomControls exists only from Honeycomb on; it hides the on-screen zoom
			// buttons while pinch zoom stays on.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				webSettings.setDisplayZoomControls(false);
			}
			
			webSettings.setUseWideViewPort(true);
			webSettings.setSupportZoom(true);
			
			mWebView.setInitialScale(100);
			
			mActionBar = getSupportActionBar();
			// The URL serves as the title until a page finishes with a non-empty title of its own.
			if (feedTitle!=null){
				mActionBar.setTitle(feedTitle);
			}else{
				mActionBar.setTitle(mUrl);
			}
			
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mWebView.setLongClickable(true);
			
			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Caps any value above 100 so the bar never passes its maximum.
					if (newProgress>100){
						newProgress=100;
					}
					mProgress.setProgress(newProgress);
				}
			});
			
			mWebView.setWebViewClient(new WebViewClient(){
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			    	try {
				    	webView.loadUrl(url, mHeaders);
						Logger.logVerbose("RefererLog", "[>>] url: "+url+" headers size:"+mHeaders.size());
						if (webView.canGoBack()){
							mBackItem.setIcon(R.drawable.back_web_browser);
				    	} else {
							mBackItem.setIcon(R.drawable.back_disabled_web_browser);
				    	}
				    	
				    	if (webView.canGoForward()){
				    		mForwardItem.setIcon(R.drawable.forward_web_browser);
				    	}else{
				    		mForwardItem.setIcon(R.drawable.forward_disabled_web_browser);
				    	}
						
					} catch (Exception e) {
						Logger.logError(TAG, e);
						closeWithError();
					}
			    	return true;
			    }

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					try{
						String title = view.getTitle();
						if (!TextUtils.isEmpty(title)){
							mActionBar.setTitle(view.getTitle());
						}
				    	if (view.canGoBack()){
							mBackItem.setIcon(R.drawable.back_web_browser);
				    	} else {
							mBackItem.setIcon( R.drawable.back_disabled_web_browser);
				    	}
				    	
				    	if (view.canGoForward()){
				    		mForwardItem.setIcon(R.drawable.forward_web_browser);
				    	}else{
				    		mForwardItem.setIcon(R.drawable.forward_disabled_web_browser);
				    	}
					}catch(Exception e){
						Logger.logError(TAG, e);
						closeWithError();
					}

				}
			});
			
			try {
				URL urlObj = new URL(mUrl);
				URI uri = urlObj.toURI();
				
				mHeaders=new HashMap<String,String>();
				
				String targetAddr=uri.getScheme() + "://" + uri.getHost();
				mHeaders.put("Referer", targetAddr);
				mWebView.getSettings().setDefaultTextEncodingName("utf-8");	
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
			// Starts the chosen share target directly and returns true.
			mShareListener=new ShareActionProvider.OnShareTargetSelectedListener(){
				@Override
				public boolean onShareTargetSelected(ShareActionProvider provider, Intent shareIntent) {
					startActivity(shareIntent);
					return true;
				}
				
			};
		}else{
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_web_browser, menu);
		
		mBackItem=menu.findItem(R.id.menu_back);
		mForwardItem=menu.findItem(R.id.menu_forward);
		mShareItem=menu.findItem(R.id.menu_share);
		mShareProvider=(ShareActionProvider)menu.findItem(R.id.menu_share).getActionProvider();
		// Setting the history file name to null means no share history is kept.
		mShareProvider.setShareHistoryFileName(null);
		mShareProvider.setOnShareTargetSelectedListener(mShareListener);
		try{
			// The first page load happens here, once the back and forward items exist.
			mWebView.loadUrl(mUrl, mHeaders);
		}catch(Exception e){
			Logger.logError(TAG, e);
			closeWithError();
		}
		return true;
	}
	
	
	public void closeWithError(){
		Toast.makeText(this, R.string.err_cant_download_news, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		
		switch (item.getItemId()) {
			case android.R.id.home:{
				// The Up button only finishes the activity.
				completeViewing();
			}
			break;
			
			case R.id.menu_refresh:{
				mWebView.reload();
			}
			break;
			
		    case R.id.menu_back:{
		    	Logger.logVerbose("webViewLog", "goBack");
		    	mWebView.goBack();
		    }
			break;
			
		    case R.id.menu_forward:{
		    	Logger.logVerbose("webViewLog", "goForward");
		    	mWebView.goForward();
		    }
			break;
			
			case R.id.menu_share:{
				// Sets the share intent from the page shown at the moment the share item is
				// selected.
				Intent intent=getContentInIntent();
				mShareProvider.setShareIntent(intent);
			}
			break;
		    default:
		        // If we got here, the user's action was not recognized.
		        // Invoke the superclass to handle it.
			    result=super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	public Intent getContentInIntent(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String linkTxt="";
        linkTxt+=mWebView.getTitle()+"\n\r"+mWebView.getUrl();
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkTxt);
        sendIntent.setType("text/plain");
        
        return sendIntent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed only after the superclass teardown has run.
		if (mWebView!=null){
			mWebView.destroy();
		}
	}
	
	public void completeViewing(){
		finish();
	}
	
	
}
