/*
 * Receives WebChromeClient events: a full-screen custom view shown or hidden, and page load
 * progress from 0 to 100.
 */
package anews.com.interfaces;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface OnWebChromeClientListener {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onProgressChanged(WebView view, int newProgress);
}
