/*
 * Shows one web page in a WebView under a toolbar tinted from the launching intent, with refresh,
 * share and open-in-browser menu actions. onCreate reads the URL and color extras, configures the
 * WebView and its client, and loads the URL with a fixed Referer header. Tapped web links go
 * through the same header path, while other schemes are handed out to other apps. The progress bar
 * follows the page start, progress and finish callbacks. Back walks the WebView history first, and
 * both finish and onDestroy tear the WebView down and set it to null.
 */
package anews.com.views.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import anews.com.App;
import anews.com.R;
import anews.com.interfaces.OnWebChromeClientListener;
import anews.com.utils.CustomWebChromeClient;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class WebActivity extends AppCompatActivity implements OnWebChromeClientListener {
    /**
     * These are the extra keys, but onCreate reads the same strings as literals, so a change here
     * must also be made there.
     */
    public static final String TOOLBAR_COLOR = "toolbar_color";
    public static final String WEB_URL = "url";
    private ProgressBar mProgress;
    /**
     * Background color for the toolbar, taken from the intent or replaced by the default red color
     * resource when it is 0.
     */
    private int mTabColor;
    /**
     * URL from the intent; open-in-browser always uses this first URL, not the page currently
     * shown.
     */
    private String mUrl;
    /**
     * Becomes null once cleaningWebView has run, which is why onBackPressed and the page client
     * check it.
     */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        this.mUrl = getIntent().getStringExtra("url");
        // A missing extra yields 0, and so does an explicit color 0, so both cases fall back to
        // the default color.
        this.mTabColor = getIntent().getIntExtra("toolbar_color", 0);
        if (this.mTabColor == 0) {
            this.mTabColor = getResources().getColor(R.color.full_news_red_primary);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(this.mTabColor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        this.mProgress = (ProgressBar) findViewById(R.id.activity_full_view_progress);
        this.mWebView = (WebView) findViewById(R.id.web_view);
        // The chrome client is given this activity, which implements OnWebChromeClientListener.
        this.mWebView.setWebChromeClient(new CustomWebChromeClient(this));
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the request itself when the view is
                // already torn down or there is no request.
                if (WebActivity.this.mWebView == null || request == null) {
                    return false;
                }
                String scheme = request.getUrl().getScheme();
                // Any scheme other than http or https, such as mailto: or tel:, is handed to
                // another app via ACTION_VIEW, and returning true keeps the WebView from loading
                // it. With no app to handle it, the error is printed and nothing else happens. A
                // null scheme skips this branch and is loaded like a web link.
                if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    try {
                        WebActivity.this.startActivity(new Intent("android.intent.action.VIEW", request.getUrl()));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Web links are loaded by hand so that they carry the same Referer header as the
                // first load; returning true stops the WebView from also loading the URL without
                // it.
                WebActivity.this.mWebView.loadUrl(request.getUrl().toString(), new HashMap<String, String>() {
                    {
                        put("Referer", "http://android.portal.example/");
                    }
                });
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (WebActivity.this.mProgress != null) {
                    // 0 is View.VISIBLE.
                    WebActivity.this.mProgress.setVisibility(0);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (WebActivity.this.mProgress != null) {
                    // The toolbar title changes only when the page has a non-empty title;
                    // otherwise it keeps the previous one.
                    if (!TextUtils.isEmpty(view.getTitle()) && WebActivity.this.getSupportActionBar() != null) {
                        WebActivity.this.getSupportActionBar().setTitle(view.getTitle());
                    }
                    // 8 is View.GONE, so the bar hides once any page finishes.
                    WebActivity.this.mProgress.setVisibility(8);
                }
            }
        });
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        try {
            // Calls the same DOM storage setter again through reflection. Any reflection failure
            // is only printed, and the direct call above has already applied the setting.
            WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE}).invoke(this.mWebView.getSettings(), new Object[]{Boolean.valueOf(true)});
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalArgumentException ia) {
            ia.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        }
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache behavior.
        webSettings.setCacheMode(-1);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        //Fit large images to screen
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // zoom works out to 1, so the initial scale is 100, that is 100 percent.
        float zoom = 100.0f / 100.0f;
        this.mWebView.setInitialScale((int) (100.0f * zoom));
        this.mWebView.setLongClickable(true);
        this.mWebView.loadUrl(this.mUrl, new HashMap<String, String>() {
            {
                put("Referer", "http://android.portal.example/");
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the history saved by onSaveInstanceState; this runs after onCreate has already
        // started loading mUrl.
        this.mWebView.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView state goes into the same bundle after the activity's own state.
        this.mWebView.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_web_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back, so it also steps through the web history before closing.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_refresh) {
            this.mWebView.reload();
            return true;
        } else if (id == R.id.menu_share) {
            shareLink();
            return true;
        } else if (id != R.id.menu_open_in_browser) {
            return super.onOptionsItemSelected(item);
        } else {
            // Opens the URL passed in, not the current page, in an external app.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.mUrl)));
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history until none is left, then closes the activity;
        // once cleanup has nulled mWebView, back closes directly.
        if (this.mWebView == null || !this.mWebView.canGoBack()) {
            super.onBackPressed();
        } else {
            this.mWebView.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        // finish and onDestroy both call this, and the second call does nothing because mWebView
        // is already null.
        cleaningWebView();
        super.onDestroy();
    }

    @Override
    public void finish() {
        cleaningWebView();
        super.finish();
    }

    private void cleaningWebView() {
        if (this.mWebView != null) {
            // Loading a blank page stops the current page and its scripts before the WebView is
            // detached and destroyed; after this mWebView is null, so later code that uses it must check.
            this.mWebView.loadUrl("about:blank");
            // The view is removed from its parent before destroy so that the layout no longer
            // holds it.
            if (this.mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.mWebView.getParent()).removeView(this.mWebView);
            }
            this.mWebView.destroy();
            this.mWebView = null;
        }
    }

    private void shareLink() {
        Intent share = new Intent("android.intent.action.SEND");
        // The text is the title, a \n\r pair, the current page URL, another pair, then the
        // sign-off string; after navigation that URL can differ from mUrl.
        StringBuilder append = new StringBuilder().append(this.mWebView.getTitle()).append("\n\r").append(this.mWebView.getUrl()).append("\n\r");
        share.putExtra("android.intent.extra.TEXT", append.append(App.getInstance().getString(R.string.str_send_from_android)).toString());
        share.putExtra("android.intent.extra.SUBJECT", this.mWebView.getTitle());
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.share_title)));
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onHideCustomView() {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only values above 100 are clamped; lower values pass through unchanged.
        if (newProgress > 100) {
            newProgress = 100;
        }
        this.mProgress.setProgress(newProgress);
    }
}
