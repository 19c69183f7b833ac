/*
 * Hosts a FirstCheckCategoriesFragment for picking categories and links it to Facebook login and
 * Twitter authorization results. onCreate sets up the Facebook UiLifecycleHelper with a status
 * callback, adds the fragment and starts a background load of categories for the user's region,
 * which are handed to the fragment when loading ends. When the session opens, the User's Facebook
 * flag is set and the fragment's Facebook feed is enabled. A successful result with request code 5
 * enables the Twitter feed. Analytics start and stop with onStart and onStop.
 */
package ru.dormelor.bestru.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import anews.com.R;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.List;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.fragment.FirstCheckCategoriesFragment;
import ru.dormelor.bestru.utill.Analytics;

public class FirstCheckCategoriesActivity extends FragmentActivity {
	
	private static final String TAG = FirstCheckCategoriesActivity.class.getSimpleName();
	
	private UiLifecycleHelper uiHelper;
	
	private FirstCheckCategoriesFragment mEditCategoriesFragment;
	
	/**
	 * The same callback goes to both the UiLifecycleHelper and the fragment, so session changes
	 * from either route end up in onSessionStateChange.
	 */
	private Session.StatusCallback mFbCallback = new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			FirstCheckCategoriesActivity.this.onSessionStateChange(session, state, exception);			
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.start(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Analytics.stop(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	/**
	 * An opened session marks the user as signed in with Facebook and enables the "facebook" feed.
	 * A closed session only clears the flag and leaves the fragment's feed as it is. States that
	 * are neither opened nor closed change nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		User user = User.getInstance(this);
		if (state.isOpened()) {
			user.authWithFacebook(true);
			mEditCategoriesFragment.updateSocialFeed("facebook", true);
		} else if (state.isClosed()) {
			user.authWithFacebook(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The helper receives the status callback when it is built and is given onCreate before
		// the layout is set, so later forwarding such as onActivityResult has a live helper.
		uiHelper = new UiLifecycleHelper(this, mFbCallback);
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_categories);
		mEditCategoriesFragment = new FirstCheckCategoriesFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mEditCategoriesFragment.setFbCallback(mFbCallback);
		ft.replace(R.id.fragment_container, mEditCategoriesFragment);
		ft.commit();
		
		// Started after the fragment transaction is committed; onPostExecute delivers the result
		// to that same fragment instance.
		new LoadCategories().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwarded for every result, before the resultCode check, so the Facebook SDK can finish
		// a login that returned here.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Twitter authorization result
			case 5:
				mEditCategoriesFragment.updateSocialFeed("twitter", true);
				break;

			default:
				break;
			}
		}
	}
	
	private class LoadCategories extends AsyncTask<Void, Void, List<Category>> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected List<Category> doInBackground(Void... params) {
			Category.CategoryBuilderOptions builderOptions = new Category.CategoryBuilderOptions();
			String regionId = User.getInstance(FirstCheckCategoriesActivity.this).getRegion();
			// Includes feeds and disabled feeds, excludes favorites, and limits the result to the
			// user's stored region.
			builderOptions.withFeeds(true).withDisableFeeds(true).withoutFavorites(true).forRegions(regionId);
			return Category.getCategories(FirstCheckCategoriesActivity.this.getApplicationContext(), builderOptions, "default_position");
		}
		
		@Override
		protected void onPostExecute(List<Category> listCategories) {
			// The callback is set again alongside the categories before the list is handed over.
			mEditCategoriesFragment.setFbCallback(mFbCallback);
			mEditCategoriesFragment.setCategories(listCategories);
		}
	}
}
