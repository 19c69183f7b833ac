/*
 * Account and reading settings: it shows the user's name and avatar, offers three font sizes with
 * a WebView preview, and has a logout button. Font sizes are the integers 1, 2 and 3, tied to the
 * normal, middle and big radio buttons. Picking a size stores it through Settings, reloads the
 * preview and sets a RESULT_OK result carrying FONT_SIZE_CHANGED. Logout clears the WebView and
 * HttpUtil cookies, deletes the stored user, sends CategoryManager operation 11 and finishes with
 * USER_LOGOUT in the result.
 */
package ru.dormelor.bestru.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import anews.com.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.view.RoundedImageView;
import ru.dormelor.bestru.utill.HttpUtil;
import ru.dormelor.bestru.utill.Logger;
import ru.dormelor.bestru.utill.Settings;

public class ProfileActivity extends SherlockFragmentActivity implements Constants,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = ProfileActivity.class.getSimpleName();

	private static final String API_AUTH_DISCONNECT_PATTERN = "http://www.news-service.example/api/disconnect/%s/?/";

	/**
	 * These two keys are put into the result intent, each with the value true.
	 */
	public static final String USER_LOGOUT = "userLogout";
	public static final String FONT_SIZE_CHANGED = "changedFontSize";
	private RadioGroup mRgFontChange;
	private TextView mTvTextSize;
	private WebView mWvExample;
	private Settings mSettings;
	private Button mBtnLogin;
	private RoundedImageView mIvAvatar;
	private User mUser;
	private CookieManager mCookieManager;
	private CookieSyncManager mCookieSync;
	private ListView mSocialsListView;
	private HttpUtil mHttpUtil;
	public static final boolean NEED_SEND_DISCONNECT = false;
	private ArrayList<String> mAttemptsLoginKeys;
	private String mCurrentAuthSocial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		mUser = User.getInstance(this);
		// completeLogoutAndClose calls sync on this instance so that the cookie removal is written
		// out.
		mCookieSync = CookieSyncManager.createInstance(this);
		mCookieManager = CookieManager.getInstance();
		mHttpUtil = new HttpUtil(this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle(R.string.str_your_account_title);
		mAttemptsLoginKeys = new ArrayList<String>();
		Drawable icon = getResources().getDrawable(R.drawable.actionbar_icon);
		ab.setLogo(icon);
		mTvTextSize = (TextView) findViewById(R.id.activity_profile_tv_text_size);
		mWvExample = (WebView) findViewById(R.id.activity_profile_wv_example);
		// The preview opens at 100 percent scale, and LOAD_NO_CACHE makes every reload of the
		// sample render without cached resources.
		mWvExample.setInitialScale(100);
		mWvExample.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWvExample.getSettings().setSupportZoom(true);
		mSettings = new Settings(this);
		int currentFontSize = mSettings.getFontSize();
		loadExampleForSize(currentFontSize);
		mRgFontChange = (RadioGroup) findViewById(R.id.activity_rb_group_font_change);
		// The listener is attached before the saved size's button is checked below, so that
		// setChecked already runs onCheckedChanged once. That stores the same size again and sets
		// a RESULT_OK result with FONT_SIZE_CHANGED.
		mRgFontChange.setOnCheckedChangeListener(this);
		mCurrentAuthSocial = mUser.getCurrentAuthSocialKey();
		// A stored size outside 1 to 3 leaves every radio button unchecked.
		switch (currentFontSize) {
		case 1:
			RadioButton rbNormal = (RadioButton) findViewById(R.id.activity_rb_font_change_normal);
			rbNormal.setChecked(true);
			break;
		case 2:
			RadioButton rbMiddle = (RadioButton) findViewById(R.id.activity_rb_font_change_middle);
			rbMiddle.setChecked(true);
			break;
		case 3:
			RadioButton rbBig = (RadioButton) findViewById(R.id.activity_rb_font_change_big);
			rbBig.setChecked(true);
			break;
		}
		TextView mTvLogin = (TextView) findViewById(R.id.activity_profile_tv_login);
		mIvAvatar = (RoundedImageView) findViewById(R.id.activity_profile_iv_avatar);
		String firstName = mUser.getFirstName();
		String lastName = mUser.getLastName();
		StringBuilder name = new StringBuilder();
		name.append(firstName);
		// A space is added only after a non-empty first name. For example, first "A" and last "B"
		// give "A B", while an empty first name gives just "B".
		name.append(TextUtils.isEmpty(firstName) ? "" : " ");
		name.append(lastName);
		mTvLogin.setText(name.toString());
		// Of the loading callbacks, only a failure does anything, and it logs the image URI.
		ImageLoader.getInstance().displayImage(mUser.getAvatar(), mIvAvatar,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Logger.logVerbose("imageurl", "onLoadingFailed : " + imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		mBtnLogin = (Button) findViewById(R.id.activity_profile_btn_logout);
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The page is a header, then one CSS link chosen by size, then sample text, then a footer. Any
	 * size other than 1, 2 or 3 gets no CSS link, and the page loads with a null base URL.
	 */
	private void loadExampleForSize(int size) {
		StringBuilder data = new StringBuilder();
		Resources res = getResources();
		data.append(res.getString(R.string.str_html_wv_header));
		switch (size) {
		case 1:
			data.append(res.getString(R.string.str_css_link_local_font_normal));
			break;
		case 2:
			data.append(res.getString(R.string.str_css_link_local_font_middle));
			break;
		case 3:
			data.append(res.getString(R.string.str_css_link_local_font_big));
			break;
		default:
			break;
		}
		data.append(res.getString(R.string.str_lorem_impsum_html));
		data.append(res.getString(R.string.str_html_wv_footer));
		mWvExample.loadDataWithBaseURL(null, data.toString(), "text/html", "utf-8", null);
	}

	private void changeFontSize(int newSize) {
		mSettings.setFontSize(newSize);
		loadExampleForSize(newSize);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_rb_font_change_normal:
			changeFontSize(1);
			break;
		case R.id.activity_rb_font_change_middle:
			changeFontSize(2);
			break;
		case R.id.activity_rb_font_change_big:
			changeFontSize(3);
			break;

		default:
			break;
		}
		// The result is set for every checked id, including ids that fall to the default branch,
		// and each call replaces the previous result.
		Intent resIntent = new Intent();
		resIntent.putExtra(FONT_SIZE_CHANGED, true);
		setResult(Activity.RESULT_OK, resIntent);
	}

	private void completeLogoutAndClose() {
		// Only the fixed URL can throw here; if it does, the trace is printed and the rest of the
		// logout still runs.
		try {
			URL apiUrl = new URL("http://www.news-service.example");
			// The host's cookie is first set to an empty value, and then every WebView cookie is
			// removed before the sync.
			mCookieManager.setCookie(apiUrl.getHost(), "");
			mCookieManager.removeAllCookie();
			mCookieSync.sync();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpUtil http = new HttpUtil(this);
		http.clearCookie();
		Intent resIntent = new Intent();
		resIntent.putExtra(USER_LOGOUT, true);
		// The stored user is deleted before the operation is sent and before the result and
		// finish.
		mUser.delete();
		CategoryManager.sendOperation(this, 11, null, null);
		setResult(Activity.RESULT_OK, resIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_profile_btn_logout:
			logout();
			break;
		default:
			break;
		}

	}

	private void logout() {
		// The social key is read once in onCreate and is only logged; the logout steps are the
		// same for every network.
		Logger.logVerbose("logoutCheckLog", "logout from " + mCurrentAuthSocial);
		completeLogoutAndClose();
	}
}
