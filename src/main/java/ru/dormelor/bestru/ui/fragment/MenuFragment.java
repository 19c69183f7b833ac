/*
 * Builds the side drawer menu of AnnouncesActivity: it shows the current user's name, provider and
 * avatar, and sends taps on menu items to the activity's fragment switches, to the search and
 * settings screens, to the browser or to the rate-app flow. The host must be AnnouncesActivity,
 * because the handlers and onActivityCreated cast to it. onActivityCreated fills the views found
 * in onCreateView, so it relies on that order. Logout, reached through a confirm dialog, clears
 * cookies, deletes the stored user, sends operation 11 to DataManagerService, closes the Facebook
 * session, logs out three providers and restarts the app at SplashActivity.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;

import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.SearchActivity;
import ru.dormelor.bestru.ui.SettingsActivity;
import ru.dormelor.bestru.ui.SplashActivity;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AppRater;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class MenuFragment extends Fragment {
	
	
	private TextView nickNameTextView;
	private TextView accountTypeTextView;
	private ImageView avatarImageView;
	private ImageView exitImageView;
	
	private TextView newsTextView;
	private TextView catalogTextView;
	private TextView searchTextView;
	private TextView settingsTextView;
	private TextView helpTextView;
	private TextView commentTextView;
	
	/**
	 * The cookie sync manager is created in onActivityCreated and used by logout to persist the
	 * cleared cookies.
	 */
	private CookieSyncManager mCookieSync;
	private CookieManager mCookieManager;
	private User mUser;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, container, false);
		
		nickNameTextView = (TextView) view.findViewById(R.id.nick_name);
		accountTypeTextView = (TextView) view.findViewById(R.id.account_type);
		avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		exitImageView = (ImageView) view.findViewById(R.id.exit_ic);
		
		newsTextView = (TextView) view.findViewById(R.id.sm_news);
		catalogTextView = (TextView) view.findViewById(R.id.sm_catalog);
		searchTextView = (TextView) view.findViewById(R.id.sm_search);
		settingsTextView = (TextView) view.findViewById(R.id.sm_settings);
		helpTextView = (TextView) view.findViewById(R.id.sm_help);
		commentTextView = (TextView) view.findViewById(R.id.sm_comment);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// CookieSyncManager.createInstance has to run before the sync in logout can be used.
		mCookieSync = CookieSyncManager.createInstance(getActivity());
		mCookieManager = CookieManager.getInstance();
		
		mUser = User.getInstance(getActivity());
		// The name is set only when both parts exist; otherwise the layout's default text stays.
		if (mUser.getFirstName() != null && mUser.getLastName() != null)
			nickNameTextView.setText(mUser.getFirstName() + " " + mUser.getLastName());
		if (mUser.getProvider() != null)
			accountTypeTextView.setText("(" + mUser.getProvider() + ")");
		else
			accountTypeTextView.setVisibility(View.GONE);
		// The avatar is loaded only when the URL is non-null and non-empty.
		if (mUser.getAvatar() != null && !mUser.getAvatar().isEmpty()) {
			ImageLoader.getInstance().displayImage(mUser.getAvatar(), avatarImageView);
		}
		initClickListeners();
		// Highlights the menu item that matches the activity's current state.
		setSelected(((AnnouncesActivity)getActivity()).getState());
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initClickListeners() {
		newsTextView.setOnClickListener(new View.OnClickListener() {
			
			// Switches the activity to the announce fragment with false and then closes the left
			// drawer.
			@Override
			public void onClick(View v) {
				((AnnouncesActivity)getActivity()).setAnnounceFragment(false);
				((AnnouncesActivity)getActivity()).closeDrawer(Gravity.LEFT);
			}
		});
		
		// Shows the category fragment and then closes the drawer.
		catalogTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AnnouncesActivity)getActivity()).setCategoryFragment();
				((AnnouncesActivity)getActivity()).closeDrawer(Gravity.LEFT);
			}
		});
		
		searchTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSearchActivity();
				((AnnouncesActivity)getActivity()).closeDrawer(Gravity.LEFT);
			}
		});
		
		settingsTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSettings();
				((AnnouncesActivity)getActivity()).closeDrawer(Gravity.LEFT);
			}
		});
		
		helpTextView.setOnClickListener(new MenuHelp());
		
		commentTextView.setOnClickListener(new View.OnClickListener() {
			
			// Records the rate-app event before opening the rating flow; the drawer stays open.
			@Override
			public void onClick(View v) {
				// Analytics - report Rate app action
				Analytics.trackEvent(getActivity(), null, "User and settings", 
						"Rate app");				
				AppRater.rateNow(getActivity());
			}
		});
		
        // Logout runs only from the dialog's yes button; no, or cancelling with back, just
        // dismisses the dialog.
        exitImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setCancelable(true);
				builder.setCustomTitle(null);
				builder.setMessage(R.string.str_logout_dialog);
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								logout();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(android.R.string.no, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
        
        avatarImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private void startSettings() {
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		// Request code 13, so the result arrives in the host activity's onActivityResult, not in
		// this fragment.
		getActivity().startActivityForResult(intent, 13);
	}
	
	private void startSearchActivity() {
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		// Request code 11, also handled by the host activity.
		getActivity().startActivityForResult(intent, 11);
	}
	
	/**
	 * Any failure, such as an unparsable URL or no app to open it, is caught and printed, so the
	 * menu stays usable.
	 */
	private void startBrowseUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the help address kept in a string resource.
	 */
	class MenuHelp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startBrowseUrl(getString(R.string.str_help_url));
		}

	}
	
	private void logout() {
		/* removing of cookie */
        try {
			URL apiUrl = new URL("http://www.portal.example");
		    // Blanks the cookie for that host, then removes all cookies and syncs so the removal
		    // is written to storage.
		    mCookieManager.setCookie(apiUrl.getHost(), "");
		    mCookieManager.removeAllCookie();
		    mCookieSync.sync();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        Intent mIntent = new Intent();
        mIntent.putExtra("userlogout",true);

		FragmentActivity activity = getActivity();
		// The user record and the HTTP cookies are cleared only while the fragment is still
		// attached to an activity.
		if (activity != null) {
			// remove user
			mUser.delete();
			// clear cookie
			HttpUtil http = new  HttpUtil(activity);
			http.clearCookie();
		}
		
		// logout 
		DataManagerService.sendOperation(getActivity(),
        		11, 
        		null, null);
		// disable current session
		Session session = new Session(getActivity());
		// Closes the Facebook session and clears its cached token, so the next login starts
		// afresh.
		session.closeAndClearTokenInformation();
		
		// Logs out each of the three social providers by name.
		mUser.logout("facebook");
		mUser.logout("vk-oauth");
		mUser.logout("twitter");
		Analytics.trackEvent(getActivity(), "logout", "User and settings", "Logout");
		
		Intent intent = new Intent();
		// Returns OK with action_settings set to 1 to the activity's caller, then opens the splash
		// screen and finishes, so back does not return to the logged-out menu.
		intent.putExtra("action_settings", 1);
		getActivity().setResult(Activity.RESULT_OK,
				intent);
		getActivity().startActivity(new Intent(getActivity(), SplashActivity.class));
		getActivity().finish();
	}
	
	/**
	 * State 0 selects news, states 1 and 2 select catalog, and any other value leaves both
	 * unselected. The null check skips this when it is called before onCreateView has found the
	 * views.
	 */
	public void setSelected(int state) {
		if (newsTextView != null) {
			newsTextView.setSelected(false);
			catalogTextView.setSelected(false);
			switch (state) {
			case 0:
				newsTextView.setSelected(true);
				break;
			case 1:
			case 2:
				catalogTextView.setSelected(true);
				break;
			}
		}
	}
	
}
