/*
 * Shows a captcha page from the app's assets in a WebView and watches its navigations for a
 * callback URL that carries the captcha answer. When that URL appears, the answer is saved in
 * Settings and the shared NewsPagerAdapter is told to stop asking for a captcha and reload the
 * news. setAdapter must be called before the page reports the callback and before any broadcast
 * arrives. A local broadcast receiver, registered in onCreate and removed in onDestroy, refreshes
 * that adapter on non-error results.
 */
package ru.dormelor.bestru.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import anews.com.R;

import ru.dormelor.bestru.data.category.SocialPostElement;
import ru.dormelor.bestru.ui.adapter.NewsPagerAdapter;
import ru.dormelor.bestru.ui.view.ExtendedScrollView;
import ru.dormelor.bestru.utill.Logger;
import ru.dormelor.bestru.utill.Settings;

public class VkontakteCaptchaFragment extends Fragment{

   
    private LinearLayout mLayoutContent;    
    private ProgressBar mNewsProgress;
    private LinearLayout mLayoutMain;
    private ExtendedScrollView mMainScrollView;
    private Settings mSettings;
    /**
     * Custom-scheme prefix that marks the captcha page's result; the answer is in its capcha query
     * parameter.
     */
    public static final String CALLBACK_CAPTCHA_URL = "bestru://best.ru/vk.com?capcha=";
    private NewsPagerAdapter mAdapter;
    
    private Handler mHandler = new Handler();

    private WebView authWebView;

    public static VkontakteCaptchaFragment newInstance() {
    	final VkontakteCaptchaFragment captchaFragment = new VkontakteCaptchaFragment();		
    	return captchaFragment;
    }

    private void parseVkUrl(String url) {
	if (url != null && !"".equals(url) && url.startsWith(CALLBACK_CAPTCHA_URL)) {
	    Uri urlObj = Uri.parse(url);
	    String capcha = urlObj.getQueryParameter("capcha");		    
	    Logger.logVerbose("VkontakteCaptchaActivity", "Captcha: " + capcha);
	    mSettings.setVkCaptchaKey(capcha);
	    mAdapter.setVkNeedCaptchaItem(false);
	    mAdapter.loadNews(false);
	}
    }
    
    public void setAdapter(NewsPagerAdapter adapter){
	mAdapter = adapter;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
	    ViewGroup container, Bundle savedInstanceState) {

	mSettings = new Settings(getActivity());
	View root= inflater.inflate(R.layout.fragment_fb_post, null);
		
	    	mMainScrollView = (ExtendedScrollView) root.findViewById(R.id.fragment_fb_post_sv_main);
			
	    	mLayoutContent = (LinearLayout) root.findViewById(R.id.fragment_fb_post_lin_lay_content);
			
	    	mNewsProgress = (ProgressBar) root.findViewById(R.id.fragment_fb_post_progress);
			
	    	mLayoutMain = (LinearLayout) root.findViewById(R.id.fragment_fb_post_lin_lay_main);
			
		authWebView =  (WebView)root.findViewById(R.id.auth_activity_wb);
		
	    	// container must be non-null and already measured. The minimum height is its height
	    	// minus the scroll padding on both sides.
	    	int minHeight = container.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.post_sv_padding) * 2;
			
	    	mLayoutMain.setMinimumHeight(minHeight);	    	
		
		update();
		return root;
    }
    
    
    /**
     * Hides the scroll content, shows the WebView with JavaScript enabled, and loads the local
     * captcha page.
     */
    public void update(){
	mMainScrollView.setVisibility(View.GONE);
	authWebView.setVisibility(View.VISIBLE);
	authWebView.getSettings().setJavaScriptEnabled(true);
	authWebView.loadUrl("file:///android_asset/vk_captcha/index.html#194217898188");
        authWebView.setWebViewClient(new WebViewClient() {
	    @Override
	    public void onPageStarted(WebView view, String url,
	    	Bitmap favicon) {
				
				// Every navigation start is checked, so the callback URL is caught as the page
				// begins loading.
				parseVkUrl(url);
				
				super.onPageStarted(view, url, favicon);
	    }
	});
		
	    	mNewsProgress.setVisibility(View.GONE);
	    	mLayoutContent.setVisibility(View.VISIBLE);
    }   
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// The filter action is TAG, the simple name of SocialPostElement, so any local broadcast with
	// that action reaches this receiver.
	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
		new IntentFilter(TAG));
    }
	
	
    @Override
    public void onDestroy() {
	super.onDestroy();
	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Only results without IS_ERROR set (the default is false) refresh the adapter.
	    boolean isError = intent.getBooleanExtra("IS_ERROR", false);
		    
	    if (!isError){
		mAdapter.notifyDataSetChanged();		    
	    }
		    
	}
    };	
    	
	
    private static final String TAG = SocialPostElement.class.getSimpleName();
	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Home closes the activity. The three social menu ids are consumed without any action, and
	// every other item goes to the default handling.
	boolean isConsume = true;
	switch (item.getItemId()) {
	case android.R.id.home:
	    getActivity().finish();	
	    break;
	case R.id.menu_facebook:
	    break;			
	case R.id.menu_twitter:
	    break;	
	case R.id.menu_other:
	    break;
	default:
	    isConsume = super.onOptionsItemSelected(item);
	    break;
	}
	return isConsume;
    }
	
}
