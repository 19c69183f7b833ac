/*
 * Shows a single banner image or Flash file in a WebView by wrapping its URL in a one-image HTML
 * page. With caching, loadBanner walks a list of cached URLs from RalteVioCacheManager one at a
 * time in cache-only mode, then falls back to the requested URL over the network. The
 * WebViewClient drives that walk: it advances on each load error, and on success it records the
 * URL in the cache manager and notifies the image listener. Failure is reported only after the
 * network attempt also errors. Clicks are handed to the parent view, and hiding a Flash banner
 * blanks the page so it stops playing.
 */
package ru.raltevio.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

class RalteVioWebView extends WebView {
	
    static final boolean LOCAL_LOGV = true;
    
	private static final String TAG = "RalteVioWebView";
	private RalteVioImageListener mImageListener;
	/**
	 * Remaining cached candidates, consumed from the front by tryLoadFromCache.
	 */
	private List<String> urlsToTry = new ArrayList<String>(0);
	/**
	 * True once the network attempt for mRequestedUrl has been issued, so any further error ends
	 * the chain with onImageLoadingFailed.
	 */
	private boolean mTriedLoadingFromServer;
	private RalteVioWebView mThis = this;
	private RalteVioView mParent;
	private OnUrlLoadingListener mLoadingListener;
	private String mRequestedUrl;
	/**
	 * Set only after a successful page finish, and used to reload a Flash banner when the view is
	 * shown again.
	 */
	private String mCurrentUrl;
	private boolean mUsingCache;


	RalteVioWebView(Context context, RalteVioView parent, RalteVioImageListener imageListener) {
		super(context);
		mParent = parent;
		mImageListener = imageListener;
		init(context);
	}

	private void init(Context context) {
		setVisibility(View.INVISIBLE);
		setScrollBarStyle(0x02000000); // SCROLLBARS_OUTSIDE_OVERLAY
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		setWebViewClient(new RalteVioWebViewClient());
		Log.d(TAG + "init" + "_w:" + mThis.getWidth(), "init_h:" + mThis.getHeight());
	}

	/**
	 * Clearing mCurrentUrl means that showing the view again before this load succeeds does not
	 * trigger a reload.
	 */
	public void loadBanner(String url, boolean useCache) {
		mRequestedUrl = url;
    	mCurrentUrl = null;
    	mUsingCache = useCache;
    	stopLoading();
    	if (useCache) { // Should try to load from cache
	    	synchronized (urlsToTry) {
	    		this.urlsToTry = RalteVioCacheManager.getCachedUrls(url);
	    		mTriedLoadingFromServer = false;
	    		tryLoadFromCache();    		
	    	}    		
    	} else {
    		synchronized (urlsToTry) {
    			this.urlsToTry = new ArrayList<String>(0);
    			mTriedLoadingFromServer = true;
    		}
    		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    		// LOAD_NO_CACHE bypasses the WebView cache, and because mTriedLoadingFromServer is
    		// already true, a single error goes straight to onImageLoadingFailed.
    		loadDataWithBaseURL("file:///android_asset/", packUrlToHTML(url), "text/html", "en_US", null);
    	}
	}    

	public void loadHtmlData(String html) {
		stopLoading();
		this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// The listener is told right after the load starts, not when the page finishes.
		mImageListener.onImageLoaded();
		
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are swallowed so the banner cannot be scrolled or dragged, and returning
        // true keeps the rest of the gesture coming to this view.
        if (event.getAction() != android.view.MotionEvent.ACTION_MOVE) {
            super.onTouchEvent(event);
        }
        return true;
    }    

    private class RalteVioWebViewClient extends WebViewClient {
    	private static final String TAG = "RalteVioWebView.WebViewClient";
    	/**
    	 * Marks that the current load errored, so the onPageFinished that still follows is not
    	 * counted as a success.
    	 */
    	private boolean failedPageLoading = false;    	

		@Override
		public void onScaleChanged(WebView view, float oldScale,
				float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onPageFinished(WebView view, String url) { 
			super.onPageFinished(view, url);
			if(LOCAL_LOGV) Log.v(TAG, "onPageFinished: url = "+url);
			// about:blank is loaded when a Flash banner is hidden, and it must not count as a
			// banner load.
			if (!"about:blank".equals(url)) {
				if (failedPageLoading) {
					failedPageLoading = false;					
				} else {
					RalteVioCacheManager.addCachedUrl(mRequestedUrl);
	                mImageListener.onImageLoaded();
	                capturePicture();
					mCurrentUrl = mRequestedUrl;
				}	
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(LOCAL_LOGV) Log.v(TAG, "onReceivedError: failingUrl = "+failingUrl +
					" errorCode = " + String.valueOf(errorCode) +
					" description = " + description);
			// As soon as the RalteVio server might answer with different kinds of errors on missing pages,
			// we handle all the errors the same way.
			final boolean ACCEPT_ANY_ERROR_CODE = true; 
			if (ACCEPT_ANY_ERROR_CODE || errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) { 
				if(LOCAL_LOGV) Log.v(TAG, failingUrl + " failed. Trying next...");
				failedPageLoading = true;
				// The requested image URL is dropped from the cache list so it is not offered
				// again, then the next candidate (or the server) is tried.
				RalteVioCacheManager.removeCachedUrl(mRequestedUrl);
				tryLoadFromCache();
			}
		}
		
		@Override		
        public boolean shouldOverrideUrlLoading(WebView  view, String url) {
			if(LOCAL_LOGV) Log.v(TAG, "overrideUrlLoading: url = "+url);
			// Every navigation, such as a tap on a link in the page, goes to the parent, and
			// returning true keeps the WebView on the banner.
			mParent.processClickOnBanner(url);
            return true;
        }
    }
    
    /**
     * With two cached URLs A and B, A is loaded cache-only first. An error moves on to B, a second
     * error loads the requested URL with LOAD_DEFAULT, and a third error calls
     * onImageLoadingFailed.
     */
    private void tryLoadFromCache() {
    	synchronized (urlsToTry) {
        	if (urlsToTry.size() > 0) {
        		String url = urlsToTry.get(0);
                if (LOCAL_LOGV) Log.v(TAG, "Seems cached. Trying: " + url);
                mTriedLoadingFromServer = false;        	                
                getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                loadDataWithBaseURL("file:///android_asset/", packUrlToHTML(url), "text/html", "en_US", null);
                // remove url from list
                urlsToTry.remove(0);
            } else { // no chance or not worth trying from cache
            	if (mTriedLoadingFromServer) {
                    mImageListener.onImageLoadingFailed();
            	} else {
            		if (LOCAL_LOGV) Log.v(TAG, "Not cached. Loading: " + mRequestedUrl);
            		mTriedLoadingFromServer = true;
                    getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    loadDataWithBaseURL("file:///android_asset/", packUrlToHTML(mRequestedUrl), "text/html", "en_US", null);            		
            	}
            }
    	}
    }

	/**
	 * htmlEncode keeps quotes and ampersands in the URL from breaking the src attribute, and a
	 * null url becomes the text "null".
	 */
	private String packUrlToHTML( String url) {
    	String htmlText = "<html><body>"
			     + "<img src=\""
			     + TextUtils.htmlEncode(String.valueOf(url))
			     + "\" width=\"100%\" height=\"100%\">"
			     + "</body></html>";
    	return htmlText;
	}
	
    public interface OnUrlLoadingListener {
        public void onUrlLoading(String url);
    }

	@Override
	public void setVisibility(int visibility) {
		// A call that repeats the current visibility is ignored, so the Flash page is not reloaded
		// needlessly.
		if (visibility != this.getVisibility()) {
			super.setVisibility(visibility);
			if (isShowingFlash() && mCurrentUrl != null) {
				if (visibility == View.GONE) {
					// We have to stop swf from playing in the background if we are hiding the view.
					if (LOCAL_LOGV) Log.v(TAG, "HIDING FLASH");
					this.stopLoading();
					this.loadUrl("about:blank");
				} else if (visibility == View.VISIBLE) {
					// We have to load back the banner to play it again.
					this.loadBanner(mCurrentUrl, mUsingCache); 
				}
			}			
		}
	}

	private boolean isShowingFlash() {
		// Any URL containing ".swf" counts, for example "x.swf?id=1".
		return mRequestedUrl != null ? mRequestedUrl.contains(".swf") : false;
	}
	
}
