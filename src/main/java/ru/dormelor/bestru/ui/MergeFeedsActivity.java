/*
 * Edits the feeds of a single category, which arrives in the launch intent as the serializable
 * "categoryObject" together with "count_enabled". If that extra is missing, the activity finishes
 * at once. Feeds are reordered by drag and drop through the adapter, as in the category screen. A
 * Facebook UiLifecycleHelper tracks the session, and its callback is handed to the adapter only
 * for social categories. Results from other activities turn on social feeds by request code, and
 * leaving the screen returns RESULT_OK and raises AnouncesActivity.isChanged when the adapter
 * reports a change.
 */
package ru.dormelor.bestru.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import anews.com.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.mobeta.android.dslv.DragSortListView;

import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.adapter.MergeFeedsAdapter;
import ru.dormelor.bestru.ui.adapter.SectionController;
import ru.dormelor.bestru.utill.Logger;

public class MergeFeedsActivity extends SherlockFragmentActivity implements Constants, DragSortListView.DropListener {

	public static final String CATEGORY_TITLE = "categoryTitle";

	private ICategoryElement mCategory;

	public static final int REQUEST_CODE_FEED_CHANGES = 1;

	private DragSortListView mListView;

	private MergeFeedsAdapter mFeedsAdapter;

	private UiLifecycleHelper uiHelper;
	/**
	 * The same callback goes to uiHelper and, for social categories, to the adapter, so session
	 * changes from either one end up in onSessionStateChange.
	 */
	private Session.StatusCallback mFbCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);

		}
	};

	/**
	 * An opened session records Facebook auth and enables the "facebook" feed, a closed session
	 * records its removal, and any other state is ignored.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		User user = User.getInstance(this);
		if (state.isOpened()) {
			user.authWithFacebook(true);
			mFeedsAdapter.enableSocialFeed("facebook");
		} else if (state.isClosed()) {
			user.authWithFacebook(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created before the extras are checked, so uiHelper.onCreate runs even when
		// the activity is about to finish.
		uiHelper = new UiLifecycleHelper(this, mFbCallback);
		uiHelper.onCreate(savedInstanceState);
		Bundle params = getIntent().getExtras();
		if (params != null && params.containsKey("categoryObject")) {
			// Bundle.getInt returns 0 when "count_enabled" is absent.
			int countEnabdle = params.getInt("count_enabled");
			setContentView(R.layout.activity_edit_feeds);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setIcon(R.drawable.back);
			Drawable icon = getResources().getDrawable(R.drawable.actionbar_icon);
			getSupportActionBar().setLogo(icon);
			mCategory = (ICategoryElement) params.getSerializable("categoryObject");
			getSupportActionBar().setTitle(mCategory.getTitle());
			mListView = (DragSortListView) findViewById(R.id.activity_edit_feeds_lv);
			mFeedsAdapter = new MergeFeedsAdapter(this, mCategory, countEnabdle);
			mListView.setAdapter(mFeedsAdapter);
			// Only categories of type "type_socials" get the Facebook callback.
			if ("type_socials".equals(mCategory.getType())) {
				mFeedsAdapter.setFbCallback(mFbCallback);
			}
			mListView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
			mListView.setDropListener(this);
			SectionController controller = new SectionController(mListView, mFeedsAdapter);
			mListView.setFloatViewManager(controller);
		} else {
			finish();
		}
	}

	private void editCompleted() {
		if (mFeedsAdapter.isChanged()) {
			AnouncesActivity.isChanged = true;
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFeedsAdapter.update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the Facebook helper first, so a Facebook login result reaches
		// the session whatever its request code.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FEED_CHANGES:
				mFeedsAdapter.notifyDataSetChanged();
				break;
			// Request code 5 turns on the "twitter" feed and code 6 the "vkontakte" feed, in both
			// cases only on RESULT_OK.
			case 5:
				mFeedsAdapter.enableSocialFeed("twitter");
				break;
			case 6:
				mFeedsAdapter.enableSocialFeed("vkontakte");
				break;
			default:
				break;
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled result with any request code makes the adapter reload through update.
			mFeedsAdapter.update();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the adapter is not created when the activity finishes early in onCreate
		if (mFeedsAdapter != null) {
			mFeedsAdapter.onDestroy(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			editCompleted();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		editCompleted();
		super.onBackPressed();
	}

	@Override
	public void drop(int from, int to) {
		Logger.logVerbose("dropFeedItemLog", "drop from " + from + " to " + to);
		// The check state and the redraw follow only a move that the adapter accepted. For
		// example, drop(0, 3) moves the checked mark from row 0 to row 3.
		if (mFeedsAdapter.move(from, to)) {
			mListView.moveCheckState(from, to);
			mFeedsAdapter.notifyDataSetChanged();
			mListView.requestFocus();
		}
	}
}
