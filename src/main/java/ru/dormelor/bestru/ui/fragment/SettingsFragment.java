/*
 * Settings screen that loads its preferences from an XML resource, fills each control from the
 * user and settings stores, and writes changes back. Font and region lists use listeners that
 * return false, so the framework does not save the value and this fragment stores it itself.
 * Switches and checkboxes are saved by the framework and copied into User or Settings through the
 * shared-preference callback. Font change, region change, the couch action and logout report back
 * through a result Intent that holds an ACTION_* code under ACTION_SETTINGS. Region change posts
 * to the server on a background task before anything is stored locally.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import anews.com.R;

import com.facebook.Session;

import java.net.MalformedURLException;
import java.net.URL;

import org.jraf.android.backport.switchwidget.SwitchPreference;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.RemindPasswordActivity;
import ru.dormelor.bestru.ui.view.PocketHelper;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.CommentsManager;
import ru.dormelor.bestru.utill.CouchHelper;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class SettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener,
		OnPreferenceClickListener, OnPreferenceChangeListener {

	private static final String KEY_FONTS = "fonts";
	private static final String KEY_LOGOUT = "logout";
	private static final String KEY_CHANGE_PASSWORD = "change_password";

	private static final String KEY_POCKET = "pocket";
	private static final String KEY_PUSHS = "pushs";
	private static final String KEY_IMAGES = "images";
	private static final String KEY_SHOW_COUCH = "show_couch";
	private static final String KEY_SHOW_COMMENTS = "comments";
	private static final String KEY_FULLNEWS_THEME = "fullnewstheme";

	/**
	 * The result Intent holds one of the ACTION_* codes below under this key.
	 */
	public static final String ACTION_SETTINGS = "action_settings";
	public static final int ACTION_CHANGE_FONTS = 0;
	public static final int ACTION_LOGOUT = 1;
	public static final int ACTION_CHANGE_LANGUAGE = 2;
	public static final int ACTION_SHOW_COUCH = 3;
	private static final String KEY_REGION = "region";
	
	

	private Preference mLogOut;
	private Preference mShowCouch;
	private ListPreference mFonts;
	private SwitchPreference mPushs;
	private CheckBoxPreference mPocket;
	private CheckBoxPreference mImages;

	private User mUser;
	private Settings mSettings;
	private SwitchPreference mComments;
	
	private CookieManager mCookieManager;
	private CookieSyncManager mCookieSync;
	private SharedPreferences defaultPrefs;
	private ListPreference regions;
	private Context mContext;
	private Preference changePassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onActivityCreated, whose findPreference lookups return null without it.
		addPreferencesFromResource(R.xml.profile_settings);
		mContext=getActivity();
		// createInstance is needed before logout calls sync on this instance.
		mCookieSync=CookieSyncManager.createInstance(mContext);
		mCookieManager=CookieManager.getInstance();
		mUser = User.getInstance(getActivity());
		mSettings = new Settings(mContext);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		PreferenceManager prefManager = getPreferenceManager();
		// The casts below assume the XML declares each key with the matching preference type, or
		// they throw ClassCastException.
		mLogOut = prefManager.findPreference(KEY_LOGOUT);
		setUserName();
		mShowCouch = prefManager.findPreference(KEY_SHOW_COUCH);
		mPushs = (SwitchPreference) prefManager.findPreference(KEY_PUSHS);
		mComments = (SwitchPreference) prefManager.findPreference(KEY_SHOW_COMMENTS);
		mFonts = (ListPreference) prefManager.findPreference(KEY_FONTS);
		mImages = (CheckBoxPreference) prefManager.findPreference(KEY_IMAGES);
		mPocket = (CheckBoxPreference) prefManager.findPreference(KEY_POCKET);
		regions = (ListPreference) prefManager.findPreference(KEY_REGION);
		regions.setValue(mUser.getRegion());
		// getEntry returns null when the stored region is not one of the list's entry values,
		// which leaves the summary empty.
		regions.setSummary(regions.getEntry());
		regions.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				changeRegion(newValue);
				// Returning false rejects the framework change, so the list keeps its old value
				// until DeleteTopTask succeeds and sets it in onPostExecute.
				return false;
			}
		});
		mPocket.setChecked(mUser.getSaveToPocket());
		mImages.setChecked(mSettings.isShowImages());
		changePassword = prefManager.findPreference(KEY_CHANGE_PASSWORD);
		String mUserProvider = mUser.getProvider();
		// Only accounts whose provider is "anews" can open the password screen; for every other
		// provider the item is disabled.
		if ("anews".equals(mUserProvider)){
			changePassword.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(), RemindPasswordActivity.class);
					startActivity(intent);
					return false;
				}
			});
		}else{
			changePassword.setEnabled(false);
		}
		mShowCouch.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showCouch();
				return false;
			}
		});
		// The font size is stored as an int but list values are strings, so 16 becomes "16" and
		// must match an entry value to get a summary.
		String value = String.valueOf(mSettings.getFontSize());
		mFonts.setValue(value);
		mFonts.setSummary(mFonts.getEntry());
		mFonts.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				changeFonts(newValue);
				return false;
			}
		});

		boolean isHidden = CommentsManager.isCommentsHidden(mContext);
		// The switch means "show comments", so it is checked when comments are not hidden.
		mComments.setChecked(!isHidden);
		mPushs.setChecked(mUser.isNeedShowPush());
		// Logout runs only from the dialog's positive button; the negative button and cancelling
		// just close it.
		mLogOut.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);
				builder.setCustomTitle(null);
				builder.setMessage(R.string.str_logout_dialog);
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return false;
			}
		});
		// Registered after the controls above are filled, so filling them does not echo back
		// through onSharedPreferenceChanged.
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Sends ACTION_SHOW_COUCH as the result and closes the host activity straight away.
	 */
	private void showCouch() {
		CouchHelper.showFullCouch(getActivity(), false);
		CouchHelper.showAnnounceCouch(getActivity(), false);
		Intent data = new Intent();
		data.putExtra(ACTION_SETTINGS, ACTION_SHOW_COUCH);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	protected void changeRegion(Object newValue) {
		// The event is tracked before the request, so it is logged even when the region update
		// later fails.
		Analytics.trackEvent(getActivity(), "active_category", "User and settings", "Change region", (String)newValue, Analytics.buildEmptyParams(mContext));
		new DeleteTopTask().execute((String)newValue);
	}

	/**
	 * Joins first and last name with a space: "Ann" and "Lee" give "Ann Lee"; only "Ann" gives
	 * "Ann " with a trailing space; neither gives an empty summary.
	 */
	private void setUserName() {
		String firstName = mUser.getFirstName();
		String lastName = mUser.getLastName();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(firstName)) {
			sb.append(firstName);
			sb.append(" ");
		}
		if (!TextUtils.isEmpty(lastName)) {
			sb.append(lastName);
		}
		mLogOut.setSummary(sb.toString());

	}

	private void changeFonts(Object newValue) {
		// Throws NumberFormatException if an entry value is not a whole number.
		int newFont = Integer.parseInt((String) newValue);
		mSettings.setFontSize(newFont);
		mFonts.setValue((String) newValue);
		mFonts.setSummary(mFonts.getEntry());
		Intent data = new Intent();
		data.putExtra(ACTION_SETTINGS, ACTION_CHANGE_FONTS);
		// Sets the result without finishing, so the user can keep changing settings; a later
		// setResult call replaces this one.
		getActivity().setResult(Activity.RESULT_OK, data);
		Analytics.trackEvent(getActivity(), "active_category", "User and settings", "Change font size",(String)
				newValue, Analytics.buildEmptyParams(mContext));
	}

	private void changeTheme(Object newValue) {
		// Parses the list's string value and stores it as an int theme id.
		int newTheme = Integer.parseInt((String) newValue);
		mSettings.setFullNewsTheme(newTheme);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.openPage(mContext, "Settings");
		// Listens on the preference screen's own shared preferences while the fragment is visible;
		// it is removed only in onDestroy.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Reads the new state from the controls, which already hold it when this callback runs.
		if (KEY_PUSHS.equals(key)) {
			mUser.setNeedShowPush(mPushs.isChecked());
		} else if (KEY_SHOW_COMMENTS.equals(key)) {
			// Flips visibility instead of setting it from the switch, so it only stays in step if
			// the stored state and the switch agree.
			CommentsManager.changeCommentsVisibility(mContext);
		} else if (KEY_IMAGES.equals(key)) {
			boolean show = mImages.isChecked();
			mSettings.setShowImage(show);
		} else if (KEY_POCKET.equals(key)) {
			checkPocketInstall(mPocket.isChecked());
		}
	}
	
	// Saving to Pocket is only enabled when the Pocket app is installed; otherwise its store page is opened.
	private void checkPocketInstall(boolean checked) {
		if (checked) {
			if (PocketHelper.isPocketInstalled(getActivity())) {
				mUser.setSaveToPocket(checked);
			} else {
				// Unchecking saves the preference and fires this callback again with false, which
				// stores false in the user.
				mPocket.setChecked(false);
				PocketHelper.openPocketMarketPage(getActivity());
			}
		} else {
			mUser.setSaveToPocket(checked);
		}
	}

	public static final String USER_LOGOUT = "userlogout";

	private void logout() {
		try {
			// The URL is a constant, so the MalformedURLException catch is only there because the
			// constructor declares it.
			URL apiUrl = new URL("http://www.newsportal-ru.example");
			mCookieManager.setCookie(apiUrl.getHost(), "");
			// Clears the host's cookie and then every WebView cookie; sync then writes the change
			// to storage.
			mCookieManager.removeAllCookie();
			mCookieSync.sync();
		} catch (MalformedURLException e) {e.printStackTrace();}
		Intent intent = new Intent();
		intent.putExtra(USER_LOGOUT, true);
		// User deletion and the HttpUtil cookie clear run on a separate thread that is never
		// joined, so they may still be running when the activity closes.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				mUser.delete();
				try {
					HttpUtil http = new HttpUtil(getActivity());
					http.clearCookie();
				} catch (Exception e) {e.printStackTrace();}
			}
		});
		t.start();
		DataManagerService.sendOperation(getActivity(), 11, null, null);
		// Closes the Facebook session and clears its stored token, then logs the user out of each
		// of the three named providers.
		Session session = new Session(getActivity());
		session.closeAndClearTokenInformation();
		mUser.logout("facebook");
		mUser.logout("vk-oauth");
		mUser.logout("twitter");
		Analytics.trackEvent(getActivity(), "logout", "User and settings", "Logout");
		Intent data = new Intent();
		data.putExtra(ACTION_SETTINGS, ACTION_LOGOUT);
		// The caller gets ACTION_LOGOUT as the result and the settings activity closes.
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}
	
	/**
	 * Takes one region value. On the UI thread it shows a progress dialog, then posts the region
	 * in the background and reports success as a Boolean to onPostExecute.
	 */
	private class DeleteTopTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progress;
		
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate, because the request gives no progress updates.
			progress = ProgressDialog.show(getActivity(), 
					getString(R.string.str_please_waiting), getString(R.string.str_set_region), true);
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String region = params[0];
			try {
				HttpUtil httpUtil = new HttpUtil(mContext);
				MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>(); 
				// Sent as a form field named "region" holding the entry value picked in the list.
				parameters.add("region", region);
				httpUtil.postRequest("http://www.newsportal.example/api/v2/profile/region/", parameters);
				// The local region changes only after postRequest returns without an exception; on
				// failure nothing local is changed.
				mUser.setRegion(region);
				// Removes cached posts stored under FEED_TOP.
				PostCursor.deletePosts(mContext, "FEED_TOP");
				Intent data = new Intent();
				data.putExtra(ACTION_SETTINGS, ACTION_CHANGE_LANGUAGE);
				// Runs on the background thread, so the caller gets ACTION_CHANGE_LANGUAGE only
				// after the server accepted the region.
				getActivity().setResult(Activity.RESULT_OK, data);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from the network or local storage, returns false and shows the
				// error toast.
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progress.dismiss();
			if (result) {
				// Reads the region back from the user, so the list shows the stored value and not
				// just the one picked.
				regions.setValue(mUser.getRegion());
				regions.setSummary(regions.getEntry());
			} else {
				Toast.makeText(mContext, R.string.err_on_request, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	

}
