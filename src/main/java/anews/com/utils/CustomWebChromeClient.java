/*
 * Forwards three WebChromeClient callbacks (showing and hiding the full-screen custom view, and
 * load progress) to the one listener given at construction, so the screen that owns the web view
 * handles them.
 */
package anews.com.utils;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import anews.com.interfaces.OnWebChromeClientListener;

/**
 * Hands the web view's full-screen video and progress events on to the screen.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private final OnWebChromeClientListener mListener;

    /**
     * The listener must not be null: each callback calls it with no check.
     */
    public CustomWebChromeClient(OnWebChromeClientListener listener) {
        mListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mListener.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        mListener.onHideCustomView();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mListener.onProgressChanged(view, newProgress);
    }
}
