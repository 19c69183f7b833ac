/*
 * Shows the feeds of one category in a drag-sortable list backed by a CheckFeedsAdapter, and lets
 * the user reorder, open and enable them. The adapter drives the screen through callbacks: it
 * reports list, empty and action-bar progress states, and asks for animated row removals and
 * additions. The fragment turns those requests into visible rows and hands them to a
 * ListViewAnimator, whose own callbacks then edit the adapter. Facebook, Twitter and VK logins
 * each end by enabling the matching social feed in the adapter. The adapter is only created in
 * onCreateView, so most public methods need the view to exist first.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.mobeta.android.dslv.DragSortListView;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.social.twitter.TwitterActivity;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.JumpListener;
import ru.dormelor.bestru.ui.PreviewActivity;
import ru.dormelor.bestru.ui.adapter.CheckFeedsAdapter;
import ru.dormelor.bestru.ui.adapter.SectionController;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.FacebookUtil;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.wiget.listviewanimator.ListViewAnimator;

public class CatalogFeedsFragment extends Fragment implements DragSortListView.DropListener {

	private Category mCategory;
	private DragSortListView mListView;
	private TextView mEmptyView;
	private ImageView mProgress;
	private AnimationDrawable mRefreshDrawable, loadingAnimation;
	private MenuItem mRefreshItem;
	private CheckFeedsAdapter mFeedsAdapter;
	private JumpListener mJumpListener;
	/**
	 * Number of enabled feeds, read from the arguments in onCreate and passed to the adapter's
	 * constructor.
	 */
	private int mCountEnabdle;

	private AnnouncesActivity.IOnAnnouncesChangedListener mChangedListener;

	private Session.StatusCallback mFbCallback;
	private UiLifecycleHelper mUiHelper;
	private User mUser;

	private ListViewAnimator mListViewAnimator;

	/**
	 * Bridges adapter change requests to the animator; positions are adapter positions, while the
	 * animator needs the on-screen child views.
	 */
	private ChangeListener changeListener = new ChangeListener() {
		@Override
		public void remove(int position, Runnable run) {
			int nFirstPos = mListView.getFirstVisiblePosition();
			// getChildAt indexes only visible children, so the adapter position is shifted by the
			// first visible one, e.g. position 12 with first visible 10 gives child 2.
			int nWantedPos = position - nFirstPos;
			L.d(" removing in fragment ");
			mListViewAnimator.animateRemoval(mListView.getChildAt(nWantedPos), position, run);
		}

		@Override
		public void add(CheckFeedsAdapter.Item item, int position) {
			int nFirstPos = mListView.getFirstVisiblePosition();
			int nWantedPos = position - nFirstPos;
			View view = mListView.getChildAt(nWantedPos);
			// If the target row is off screen getChildAt returns null and the animation gets a
			// height of 0.
			int elementHeight = 0;
			if (view != null) {
				elementHeight = view.getHeight();
			}
			mListViewAnimator.animateAddition(item, position, elementHeight);

		}

		@Override
		public void add(CheckFeedsAdapter.Item item) {
			// Without a position the animator chooses where the item goes.
			mListViewAnimator.animateAddition(item);
		}
	};

	public interface ChangeListener {
		public void remove(int position, Runnable run);

		public void add(CheckFeedsAdapter.Item item, int position);

		public void add(CheckFeedsAdapter.Item item);
	}

	/**
	 * The argument keys here must match the ones onCreate reads back.
	 */
	public static CatalogFeedsFragment newInstance(Category category, int countEnabled) {
		CatalogFeedsFragment fragment = new CatalogFeedsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("categoryObject", category);
		bundle.putInt("count_enabled", countEnabled);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mUser = User.getInstance(getActivity());
		mFbCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
		// onActivityCreated runs after onCreateView, so for category -2 this callback replaces the
		// activity's fbCallback set there.
		if (-2 == mCategory.getId()) {
			mFeedsAdapter.setFbCallback(mFbCallback);
		}
		// The helper follows the Facebook session for this fragment; onActivityResult also
		// forwards results to it.
		mUiHelper = new UiLifecycleHelper(getActivity(), mFbCallback);
		mUiHelper.onCreate(savedInstanceState);
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		User user = mUser;
		if (user != null) {
			// Opened sessions record the Facebook login and enable the facebook feed; closed
			// sessions only record the logout, and other states change nothing.
			if (state.isOpened()) {
				user.authWithFacebook(true);
				mFeedsAdapter.enableSocialFeed("facebook");
			} else if (state.isClosed()) {
				user.authWithFacebook(false);
			}
		}
	}

	/**
	 * Create Fragment for edit feeds for category.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle param = getArguments();
		// Without a category argument nothing is set up, and later code that reads mCategory would
		// find null.
		if (param != null && param.containsKey("categoryObject")) {
			// get enabled feeds count
			mCountEnabdle = param.getInt("count_enabled");
			mCategory = (Category) param.getSerializable("categoryObject");
			// Keeps this instance across configuration changes, and setHasOptionsMenu makes the
			// host call onCreateOptionsMenu.
			setRetainInstance(true);
			setHasOptionsMenu(true);
		}
	}

	public void setOnCatalogChangedListener(AnnouncesActivity.IOnAnnouncesChangedListener changedListener) {
		mChangedListener = changedListener;
	}

	private void initListViewAnimator() {
		mListViewAnimator = new ListViewAnimator(mListView, new ListViewAnimator.ListViewAnimatorCallbacks() {

			@Override
			public void undoCallback() {
			}

			@Override
			public void addButtonSetEnabledCallback(boolean enabled) {
			}

			@Override
			public void deleteAdapterItemCallback(final int position) {
				L.d(" removing in fragment ");
				mFeedsAdapter.remove(position);
				mFeedsAdapter.notifyDataSetChanged();
			}

			@Override
			public void addAdapterItemCallback(int pos, Object itemToAdd) {
				L.d(" insert in feed fragment ");
				CheckFeedsAdapter.Item toAdd = (CheckFeedsAdapter.Item) itemToAdd;
				mFeedsAdapter.insert(toAdd, pos);
				// Ids are rebuilt after the insert and before the notify, so getItemIdForAnimation
				// matches the new order.
				mFeedsAdapter.reIdMapObjects();
				mFeedsAdapter.notifyDataSetChanged();
			}

			@Override
			public long getItemIdForAnimation(int position) {
				return mFeedsAdapter.getItemIdForAnimation(position);
			}

			@Override
			public void done(Runnable run) {
				// Runs the continuation at once on the calling thread.
				run.run();
			}

			@Override
			public void onDismiss(View view, int position, Runnable runnable) {
				mListViewAnimator.animateRemoval(view, position, runnable);

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edit_feeds, container, false);

		mListView = (DragSortListView) rootView.findViewById(R.id.fragment_edit_feeds_lv);
		mEmptyView = (TextView) rootView.findViewById(R.id.feeds_fragment_empty_view);
		mProgress = (ImageView) rootView.findViewById(R.id.feeds_fragment_progresss);
		mProgress.setBackgroundResource(R.drawable.preloader);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Feed feed = (mFeedsAdapter.getItem(position)).feed;
				// Enabled feeds go to the jump listener; disabled ones open a preview, except in
				// category -2, where a click on a disabled feed does nothing.
				if (feed.getEnabled() == Feed.Enabled.TRUE) {
					mJumpListener.onFeedClickListener(feed);
				} else {
					if ((mCategory.getId()) != -2) {
						Intent intent = new Intent(getActivity(), PreviewActivity.class);
						intent.putExtra("category", mCategory);
						intent.putExtra("feed", (mFeedsAdapter.getItem(position)).feed);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
					}
				}
			}
		});

		mFeedsAdapter = new CheckFeedsAdapter(inflater.getContext(), mCategory, mCountEnabdle);
		mFeedsAdapter.setOnChangedListener(mChangedListener);
		mFeedsAdapter.setChangeListener(changeListener);
		mFeedsAdapter.setShowProgressListener(new CheckFeedsAdapter.ShowProgressListener() {
			@Override
			public void showProgress(boolean show) {
				startProgressAnimation(show);
				mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
				mListView.setVisibility(!show ? View.VISIBLE : View.GONE);
			}

			@Override
			public void showEmptyView() {
				mEmptyView.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}

			@Override
			public void showActionBarProgress(boolean show) {
				if (show) {
					startMainAnimation(getActivity());
				} else {
					stopMainAnimation();
				}
			}
		});

		mListView.setAdapter(mFeedsAdapter);
		initListViewAnimator();
		// Only category -2 gets a Facebook callback on its adapter.
		if (-2 == mCategory.getId()) {
			mFeedsAdapter.setFbCallback(((AnnouncesActivity) getActivity()).fbCallback);
		}

		mListView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);

		// DragSortListView reports finished drags to drop, and the SectionController decides how
		// the dragged row floats.
		mListView.setDropListener(this);
		SectionController c = new SectionController(mListView, mFeedsAdapter);
		mListView.setFloatViewManager(c);
		return rootView;
	}

	private void startProgressAnimation(boolean show) {
		if (show) {
			// The animation comes from the background set in onCreateView; stopping is skipped if
			// it was never started.
			loadingAnimation = (AnimationDrawable) mProgress.getBackground();
			loadingAnimation.start();
		} else if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
	}

	public void startMainAnimation(Context c) {
		if (mRefreshItem != null) {
			// The drawable is built once and reused as the refresh icon on later calls.
			if (mRefreshDrawable == null) {
				mRefreshDrawable = (AnimationDrawable) c.getResources().getDrawable(R.drawable.preloader);
				mRefreshItem.setIcon(mRefreshDrawable);
			}
			// The Handler binds to the calling thread's looper, so the icon changes run on a later
			// pass of that loop; stop then start restarts the animation from its first frame.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mRefreshItem.setVisible(true);
					mRefreshDrawable.stop();
					mRefreshDrawable.start();
				}
			});
		}

	}

	public void stopMainAnimation() {
		// The refresh item is hidden only when the animation is running.
		if (mRefreshDrawable != null && mRefreshDrawable.isRunning()) {
			mRefreshDrawable.stop();
			mRefreshItem.setVisible(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Looked up before menu_update is inflated, so the search item must already be in the
		// menu.
		MenuItem mSearchItem = menu.findItem(R.id.action_search);
		inflater.inflate(R.menu.menu_update, menu);
		mRefreshItem = menu.findItem(R.id.menu_refresh_feeds);
		// Categories -5 and -2, and a missing category, get no refresh item; all others start with
		// the action-bar loader running.
		if (mCategory != null && mCategory.getId().intValue() != -5 && mCategory.getId().intValue() != -2) {
			startMainAnimation(getActivity());
		} else {
			mRefreshItem.setVisible(false);
		}
		mSearchItem.setVisible(true);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUiHelper.onActivityResult(requestCode, resultCode, data);
		// Request codes 5, 6 and 8 each enable one social feed; a cancelled result of any code
		// reloads the adapter instead, and other result codes do nothing beyond the Facebook
		// helper.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 5:
				mFeedsAdapter.enableSocialFeed("twitter");
				break;
			case 6:
				mFeedsAdapter.enableSocialFeed("vk-oauth");

				break;
			case 8:
				mFeedsAdapter.enableSocialFeed("facebook");
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mFeedsAdapter.update();
		}
	}

	private void initSocialAuth(String feedId) {
		Activity mContext = getActivity();
		// Facebook opens a session whose state reaches onSessionStateChange; Twitter returns
		// through onActivityResult with code 5; VK enables its feed at once when a stored session
		// is logged in.
		if ("facebook".equals(feedId)) {
			FacebookUtil.getPermissions();
			Session.openActiveSession(mContext, true, mFbCallback);
		} else if ("twitter".equals(feedId)) {
			Intent intent = new Intent(mContext, TwitterActivity.class);
			startActivityForResult(intent, 5);
		} else if ("vk-oauth".equals(feedId)) {
			if (VKSdk.wakeUpSession() && VKSdk.isLoggedIn()) {
				mFeedsAdapter.enableSocialFeed("vk-oauth");
			} else {
				VKSdk.initialize(new VKSdkListener() {
					@Override
					public void onCaptchaError(VKError captchaError) {
					}

					@Override
					public void onTokenExpired(VKAccessToken expiredToken) {
						VKSdk.authorize(Settings.sMyScope);
					}

					@Override
					public void onAccessDenied(final VKError authorizationError) {
					}

					@Override
					public void onReceiveNewToken(VKAccessToken newToken) {
						super.onReceiveNewToken(newToken);
						mFeedsAdapter.enableSocialFeed("vk-oauth");
					}
				}, "YOUR_VK_APP_ID", VKAccessToken.tokenFromSharedPreferences(getActivity(), "access_token"));

				VKSdk.authorize(Settings.sMyScope, true, false);
			}
		}
	}

	public void editCompleted() {
		// The static flag is set only when the adapter reports a change, but the result is
		// RESULT_OK either way before this fragment is popped.
		if (mFeedsAdapter.isChanged()) {
			AnnouncesActivity.isChanged = true;
		}
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().getSupportFragmentManager().popBackStackImmediate();
	}

	public void notifyAdapter() {
		mFeedsAdapter.notifyDataSetChanged();
	}

	public void enableSocialFeed(String type) {
		mFeedsAdapter.enableSocialFeed(type);
	}

	public void update() {
		mFeedsAdapter.update();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter reloads on every resume, including the return from the preview screen.
		mFeedsAdapter.update();
		Analytics.openPage(getActivity(), "Check categories");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter gets the host activity so it can release what it holds there.
		mFeedsAdapter.onDestroy(getActivity());
	}

	@Override
	public void drop(int from, int to) {
		try {
			// Only a move the adapter accepts shifts the check states, refreshes the list and
			// tells the change listener; a NullPointerException here is printed instead of thrown.
			if (mFeedsAdapter.move(from, to)) {
				mListView.moveCheckState(from, to);
				mFeedsAdapter.notifyDataSetChanged();
				mListView.requestFocus();
				mChangedListener.categoryChanged();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setJumpListener(JumpListener jumpListener) {
		this.mJumpListener = jumpListener;
	}

}
