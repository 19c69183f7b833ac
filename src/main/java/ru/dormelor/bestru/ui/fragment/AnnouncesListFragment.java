/*
 * Shows the categories and feeds built by CategoriesListForPagerLoader. It keeps the toolbar
 * spinner and a strip of category and feed icons in step with the list's scroll position, and
 * refreshes first from the database and then from the web. update() restarts loader 0 with flags
 * in a Bundle, and onLoadFinished pushes the resulting map into ListForPagersAdapter and the
 * spinner. It then hands the web refresh to a static shared Scheduler, either directly or, on a
 * first load, through DataManagerService and the FeedItemBroadcastReceiver registered in onCreate.
 * onPause and onResume pause and resume that scheduler, and the worker in updateAllFeedsFromWeb
 * waits on it between feeds. The volatile flags mScrollChangeSpinner and mScrollToSelectSource
 * stop spinner selections and list scrolls from feeding back into each other.
 */
package ru.dormelor.bestru.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import anews.com.R;

import com.facebook.Session;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.CategoriesListForPagerLoader;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.adapter.CustomSpinnerAdapter;
import ru.dormelor.bestru.ui.adapter.IOnOnPinnedChangeListener;
import ru.dormelor.bestru.ui.adapter.ListForPagersAdapter;
import ru.dormelor.bestru.ui.adapter.items.FeedItem;
import ru.dormelor.bestru.ui.adapter.items.ListItem;
import ru.dormelor.bestru.ui.view.NotScrollableView;
import ru.dormelor.bestru.ui.view.OPPListView;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.CouchHelper;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.utill.http.Scheduler;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressWarnings("deprecation")
public class AnnouncesListFragment extends Fragment implements ShowcaseView.OnShowcaseEventListener, OnRefreshListener,
		LoaderManager.LoaderCallbacks<Map<String, ListItem>> {


	/**
	 * TAG is also the IntentFilter action registered in onCreate and the tag passed to
	 * DataManagerService.sendOperation, so the receiver and the service request share this string.
	 */
	public static final String TAG = AnnouncesListFragment.class.getSimpleName();
	/**
	 * Key under which onSaveInstanceState stores the first visible list position;
	 * setPositionFromSavedInstance reads it back under the same key.
	 */
	private static final String SCROLL_Y = "scroll_x";
	/**
	 * Length in milliseconds of both the fade-in and the fade-out in hideSlookBar.
	 */
	private static final long SLOOK_HIDER_ANIMATION_DURATION = 250;

	/**
	 * Feed to jump to after the next loader result; set by setFeedForForcedScroll and cleared in
	 * onFinishLoadFromDb, so it is used at most once.
	 */
	private Feed feedForForcedScroll;

	/**
	 * Starts true because onActivityCreated starts a load at once; onCreateOptionsMenu reads it to
	 * decide whether a newly built refresh item begins animated.
	 */
	boolean isLoading = true;
	DisplayImageOptions slookImageOptions;

	/**
	 * Static, so every instance and the static updateAllFeedsFromWeb share it; the object is also
	 * the monitor used for pause/resume waiting, and updateFeedsFromWeb replaces it when it has
	 * been shut down.
	 */
	public static Scheduler scheduler = new Scheduler();
    /**
     * While true, the next web refresh asks DataManagerService first instead of loading directly;
     * the receiver clears it when the service reports an update, and the direct branch in
     * updateFeedsFromWeb sets it true again.
     */
    public static AtomicBoolean firstLoad;
	private NotScrollableView mSubView;
	private FrameLayout slookHider;
	private ListView mSubListView;
	private SubViewAdapter mSubViewAdapter;
	private HorizontalScrollView horizontalScrollView;
	private View mSandvichView;
	/**
	 * Latest loader result; handed to each new loader and used by onActivityResult to look up feed
	 * items by the key of feed id plus "_feed".
	 */
	private Map<String, ListItem> mCategoriesAndFeeds;
	static{
        firstLoad = new AtomicBoolean(true);
	};

	private Handler mHander;

	private ListForPagersAdapter mAdapter;
	private OPPListView mAnnouncesList;
	private AnimationDrawable mRefreshDrawable;

	private View mBtnMore;
	private Session.StatusCallback mFbCallback;
	private MenuItem mRefreshItem;
	private Bundle savedInstanceState;

	private CustomSpinnerAdapter mSpinnerAdapter;
	private ShowcaseView.ConfigOptions mConfigOptions;
	Handler mainThreadHandler;
	private PullToRefreshLayout mPullToRefreshLayout;
	int newsFontSizeType;

	private FeedItemBroadcastReceiver feedItemBroadcastReceiver;

	private L netLogger;
	/**
	 * Only read when initNavigationList builds the spinner adapter, so it must be set before
	 * onActivityCreated; a later call does not reach an existing adapter.
	 */
	private CustomSpinnerAdapter.CategorySettingsListener categorySettingsListener;

	/**
	 * When the fragment is detached (getActivity() null) the runnable is dropped without running.
	 */
	void runSafelyOnUiThread(Runnable runner){
		FragmentActivity act = getActivity();
		if(act!=null){
			act.runOnUiThread(runner);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created on the thread running onCreateView, the main thread, so onFbAuthComplete can
		// post update() onto it from any thread.
		mHander = new Handler();
		View root = inflater
				.inflate(R.layout.fragment_categories_lay, container, false);
		mAnnouncesList = (OPPListView) root
				.findViewById(R.id.fragment_categories_lv);
		mPullToRefreshLayout = (PullToRefreshLayout) root.findViewById(R.id.ptr_layout);
		// Inflated without a parent and attached as the list footer in onActivityCreated; its
		// click casts the host to AnnouncesActivity, so this fragment only works inside that
		// activity.
		mBtnMore = inflater.inflate(R.layout.btn_more, null);
		mBtnMore.findViewById(R.id.btn_more_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AnnouncesActivity) getActivity())
								.setCategoryFragment();
					}
				});
		// Kept so setPositionFromSavedInstance can restore the scroll position after loads finish;
		// it is dropped once the adapter holds enough rows.
		this.savedInstanceState = savedInstanceState;
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The instance is retained, so fields such as mCategoriesAndFeeds and the receiver survive
		// configuration changes, while onCreateView rebuilds the views each time.
		setRetainInstance(true);
		mConfigOptions = new ShowcaseView.ConfigOptions();
		mConfigOptions.hideOnClickOutside = false;
		mConfigOptions.noButton = false;
		mConfigOptions.shotType = 1;

        Settings settings = new Settings(getActivity());
        newsFontSizeType = settings.getFontSize();

        feedItemBroadcastReceiver = new FeedItemBroadcastReceiver(this);
        // Registered once per instance here, and because the instance is retained, recreation of
        // the activity does not register it again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(feedItemBroadcastReceiver, new IntentFilter(TAG));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Without arguments this stays true; with arguments it is the negation of "firstStart",
        // which defaults to true, so an arguments bundle lacking that key also yields false.
        boolean notFirstStart = true;
        Bundle args = getArguments();
        if(args!=null){
            notFirstStart = !args.getBoolean("firstStart", true);
        }

		// Replaced in onResume when the font size setting has changed since onCreate.
		mAdapter = new ListForPagersAdapter(getActivity(), notFirstStart, mAnnouncesList);
		// Must follow onCreateView, since initPinnedChangeListener uses mAnnouncesList
		// immediately.
		initNavigationList();
		// Added before setAdapter below, since older ListView versions only accept footers before
		// an adapter is set.
		mAnnouncesList.addFooterView(mBtnMore);
         showCouch();
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);


        // The container lives in the activity layout; if it is missing, initSlookSubView returns
        // early, mSubView stays null, and reinitSpinner and hideSlookBar then skip the icon strip.
        initSlookSubView( (ViewGroup) getActivity().findViewById(R.id.sub_view_layout));

		mAnnouncesList.setAdapter(mAdapter);
		// Pauses image loading while the list is scrolled or flung, to keep scrolling smooth.
		mAnnouncesList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Initial load: restarts loader 0 with both the database and the web flag.
        update();

        // A pull longer than 0.4 of the view's height calls onRefreshStarted on this fragment.
        ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(0.4f).build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        // Strip icons are stretched to the view size, cached in memory and shown with corners
        // rounded by a radius of 5 pixels.
        slookImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
    }

    /**
     * Binds the strip views inside the given container and gives the vertical list an empty
     * SubViewAdapter; reinitSpinner later fills either that list or the horizontal strip.
     */
    public void initSlookSubView(ViewGroup subView) {
        FragmentActivity activity = getActivity();
        if(activity==null)
            return;
        if(subView ==null){
            return;
        }

        // The cast requires the container to be a NotScrollableView, whose setIntersceptEnable
        // hideSlookBar calls.
        mSubView = (NotScrollableView) subView;

        horizontalScrollView =
                (HorizontalScrollView) mSubView.findViewById(R.id.horizontalListView);

        slookHider = (FrameLayout) mSubView.findViewById(R.id.slook_hider);
        mSubListView = (ListView) mSubView.findViewById(R.id.listSubView);


        mSubViewAdapter = new SubViewAdapter(activity, 0, new ArrayList<SubFeed>());
        mSubListView.setAdapter(mSubViewAdapter);

    }

	public void initNavigationList() {



		FragmentActivity activity = getActivity();
		if(activity==null) return;
		mSpinnerAdapter = new CustomSpinnerAdapter(activity);
        mSpinnerAdapter.setCategorySettingsListener(categorySettingsListener);
		mSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
			int firstStart = 2;

			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				if (!mScrollChangeSpinner || firstStart > 0) {
					final int categoryPosBySpinnerPos = mAdapter
							.getCategoryPosBySpinnerPos(position);
					if (!mScrollToSelectSource) {
						mAnnouncesList.post(new Runnable() {

							@Override
							public void run() {
								mAnnouncesList
										.setSelection(categoryPosBySpinnerPos);

							}
						});
					}
				}
				firstStart--;
				mScrollToSelectSource = false;
				mScrollChangeSpinner = false;
				return true;
			}
		};
		// Requires the activity toolbar with id toolbar_actionbar to contain a Spinner with id
		// spinner_toolbar.
		Spinner spinnerToolbar = (Spinner)((Toolbar) getActivity().findViewById(R.id.toolbar_actionbar)).findViewById(R.id.spinner_toolbar);
		spinnerToolbar.setAdapter(mSpinnerAdapter);
		spinnerToolbar
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Counts down from 2, so the first two selections, such as the one the spinner
					// reports when first laid out, pass the gate below even if
					// mScrollChangeSpinner is set.
					int firstStart = 2;

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// A selection caused by onPinnedChange has mScrollChangeSpinner set and is
						// not turned back into a list scroll; a user's pick has it false, so for
						// spinner position 3 the list jumps to getCategoryPosBySpinnerPos(3).
						if (!mScrollChangeSpinner || firstStart > 0) {
							final int categoryPosBySpinnerPos = mAdapter
									.getCategoryPosBySpinnerPos(position);
							// Starts true and is set again by the forced scroll in
							// onFinishLoadFromDb; while true this one selection leaves the list
							// where it is.
							if (!mScrollToSelectSource) {
								mAnnouncesList.post(new Runnable() {

									@Override
									public void run() {
										mAnnouncesList
												.setSelection(categoryPosBySpinnerPos);

									}
								});
							}
						}
						// Both flags are cleared after every callback, so each suppression covers
						// one selection only.
						firstStart--;
						mScrollToSelectSource = false;
						mScrollChangeSpinner = false;

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// Installed after the spinner adapter exists, because pinned changes move the spinner.
		initPinnedChangeListener();

	}
	/**
	 * Landscape variant of the strip: each call rebuilds one ImageView per SubFeed in a fresh
	 * horizontal LinearLayout, and tapping an icon scrolls the main list to that entry's pos.
	 */
	private void initHorizontalSlook(ArrayList<SubFeed> mSubFeedList){
		horizontalScrollView.removeAllViews();
		LinearLayout llLeftRight = new LinearLayout(getActivity());
		llLeftRight.setOrientation(LinearLayout.HORIZONTAL);
		for (SubFeed o : mSubFeedList)
		{
			ImageView im = new ImageView(getActivity());
			final SubFeed finalO = o;
			im.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mAnnouncesList.post(new Runnable() {

						@Override
						public void run() {
							mAnnouncesList
									.setSelection(finalO.pos);
						}
					});

				}
			});
			im.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// url stays null for entries that get a bundled drawable; only the remaining feeds and
			// categories load an icon over the network.
			String url = null;
			if (o.feed != null)
			{
				// Feeds with the social ids shown, and feeds whose category id is -5, get bundled
				// drawables; cancelDisplayTask keeps a network load from replacing them.
				if (o.feed.getId().equals("facebook")) {
					im.setImageDrawable(getResources().getDrawable(R.drawable.facebook_sams));
					ImageLoader.getInstance().cancelDisplayTask(im);
				} else if (o.feed.getId().equals("twitter")) {
					im.setImageDrawable(getResources().getDrawable(R.drawable.twitter_sams));
					ImageLoader.getInstance().cancelDisplayTask(im);
				} else if (o.feed.getId().equals("vk-oauth")) {
					im.setImageDrawable(getResources().getDrawable(R.drawable.vk_sams));
					ImageLoader.getInstance().cancelDisplayTask(im);
				}
				else if (o.feed.getCategoryId().equals(-5)){
					im.setImageDrawable(getResources().getDrawable(R.drawable.rss_logo));
					ImageLoader.getInstance().cancelDisplayTask(im);
				}
				else{
					url = o.feed.getIcon();
				}
				// Feed icons get no background, while category icons below get the region-themed
				// background from getSlookBg.
				im.setBackground(null);
			}
			else
			{
				im.setBackground(getSlookBg(o.categorry.getRegion()));
				if (o.categorry.getId().equals(-1)) {
					im.setImageDrawable(getResources().getDrawable(R.drawable.usatop_stream_icon));


					ImageLoader.getInstance().cancelDisplayTask(im);
				}
				else if (o.categorry.getId().equals(-5)) {
					im.setImageDrawable(getResources().getDrawable(R.drawable.rss_icon));


					ImageLoader.getInstance().cancelDisplayTask(im);
				}
				else if (o.categorry.getId().equals(-2)) {
					im.setImageDrawable(getResources().getDrawable(R.drawable.socials));


					ImageLoader.getInstance().cancelDisplayTask(im);
				}
				else if (o.categorry.getId().equals(-3)) {
					im.setImageDrawable(getResources().getDrawable(R.drawable.saved_icon));
					ImageLoader.getInstance().cancelDisplayTask(im);
				}
				else {
					url = o.categorry.getIcon();
				}

			}
			// Each icon is a square of slook_view_size with slook_padding_right on both sides and
			// slook_padding_top above and below.
			int iconSize = getResources().getDimensionPixelSize(R.dimen.slook_view_size);
			int iconHeightMargin = getResources().getDimensionPixelSize(R.dimen.slook_padding_top);
			int iconWidthMargin = getResources().getDimensionPixelSize(R.dimen.slook_padding_right);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(iconSize, iconSize);
			ll.setMargins(iconWidthMargin, iconHeightMargin, iconWidthMargin, iconHeightMargin);
			im.setLayoutParams(ll);
			if( url!=null || url!=null && url.length() >0 ){
				if(!url.startsWith("http://")){
					url = "http://img.newsreader.example/media/"+url;

				}
				ImageLoader.getInstance().displayImage(url, im, slookImageOptions);
			}

			llLeftRight.addView(im);
		}

		horizontalScrollView.addView(llLeftRight);
	}

	/**
	 * Clears mScrollChangeSpinner once pinned changes have stopped, so a later user pick on the
	 * spinner scrolls the list again.
	 */
	private final Runnable pinnedCallback = new Runnable() {

		@Override
		public void run() {
			mScrollChangeSpinner = false;
		}
	};
	/**
	 * Set while onPinnedChange moves the spinner, so the spinner listener does not scroll the list
	 * in reply.
	 */
	volatile boolean mScrollChangeSpinner = false;
	volatile boolean disconnect = false;
	/**
	 * Starts true so the first spinner selection after setup does not move the list.
	 */
	private volatile boolean mScrollToSelectSource = true;

	/**
	 * Installs the pinned-header listener only when the list has none yet, so repeated calls keep
	 * the first one.
	 */
	private void initPinnedChangeListener() {
		// Bound to the calling main thread and used to delay clearing mScrollChangeSpinner.
		final Handler handler = new Handler();
		ActionBar actionBar = ((AnnouncesActivity) getActivity())
				.getSupportActionBar();

		if (mAnnouncesList.getOnPinnedChangeListener() == null) {

			mAnnouncesList
					.setOnPinnedChangeListener(new IOnOnPinnedChangeListener() {
						int spinnerPosition;

						@Override
						public void onPinnedChange(int position) {
							try {
								// Set before setSelection so the resulting onItemSelected skips
								// scrolling the list.
								mScrollChangeSpinner = true;
								spinnerPosition = mAdapter
										.getSpinnerPosByAllPos(position);
								// While mScrollToSelectSource is set, any position above 0 is
								// lowered by one, so a mapped position of 4 selects spinner item
								// 3.
								if (mScrollToSelectSource
										&& spinnerPosition != 0) {
									spinnerPosition--;
								}
								Spinner spinnerToolbar = (Spinner)((Toolbar) getActivity().findViewById(R.id.toolbar_actionbar)).findViewById(R.id.spinner_toolbar);
								spinnerToolbar.setSelection(spinnerPosition);
								// Re-posting on each pinned change means the flag clears only 500
								// ms after the last change.
								handler.removeCallbacks(pinnedCallback);
								handler.postDelayed(pinnedCallback, 500);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onItemChange(int position) {
							setSlookSelection(position);
						}
					});
		}

	}

	private void setSlookSelection(final int spinnerPosition) {

	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FragmentActivity activity = getActivity();

	}

	/**
	 * Rebuilds the spinner items and the icon strip from the enabled categories, including the top
	 * entry and their feeds, in sortEnabledPositions order. It is called after loads and on resume
	 * and does nothing before the activity and spinner adapter exist.
	 */
	public void reinitSpinner(){
		FragmentActivity activity = getActivity();
		if(activity==null){
			return;
		}
		if(mSpinnerAdapter==null) return;

		Category.CategoryBuilderOptions options = new Category.CategoryBuilderOptions();
		options.withTop(true).justEnabled(true).withFeeds(true);
		List<Category> mListItems = Category.getCategories(
				activity,  options
                );

		mSpinnerAdapter.clear();

		sortEnabledPositions(mListItems);
		ArrayList<SubFeed> mSubFeedList = new ArrayList<>();
		// Advances once per category and once per feed, and its value becomes the list position
		// the icon scrolls to; favorites_feed and FEED_TOP get no icon but still advance it, so a
		// category followed by FEED_TOP and feed x gives positions 0 and 2.
		int subfeedPos = 0;
		for (Category o : mListItems) {
			mSpinnerAdapter.add(o);
			// Without a sub view only the spinner is filled.
			if(mSubView!=null) {
				List<Feed> feeds = o.getFeedsList();
				mSubFeedList.add(new SubFeed(o, subfeedPos++));
				for (Feed f : feeds) {
					if (!f.getId().equals("favorites_feed")
							&& !f.getId().equals("FEED_TOP")){
						mSubFeedList.add(new SubFeed(f, subfeedPos++));
					}
					else{
						subfeedPos++;
					}
				}
			}

		}

		if(mSubView!=null) {

			// Landscape layouts use the horizontal strip, others the vertical list; the unused one
			// is hidden.
			if(AppUtil.isLandscapeLayout(getActivity()) ) {
				mSubListView.setVisibility(View.GONE);
				horizontalScrollView.setVisibility(View.VISIBLE);
				initHorizontalSlook(mSubFeedList);
			}
			else {
				mSubListView.setVisibility(View.VISIBLE);
				horizontalScrollView.setVisibility(View.GONE);
				mSubViewAdapter.clear();
				mSubViewAdapter.addAll(mSubFeedList);
				mSubViewAdapter.notifyDataSetChanged();
			}
		}
		mSpinnerAdapter.notifyDataSetChanged();
	}

	/**
	 * hide=true fades the hider overlay in and turns off touch interception in the sub view;
	 * hide=false fades it out, sets it GONE when the fade ends, and turns interception back on.
	 */
	public void hideSlookBar(boolean hide){
		if(mSubView ==null || slookHider==null) {
			return;
		}
		if(hide) {

			AlphaAnimation aa = new AlphaAnimation(0.0f , 1.0f );
			aa.setDuration(SLOOK_HIDER_ANIMATION_DURATION);
			slookHider.setVisibility(View.VISIBLE);
			slookHider.startAnimation(aa);

		}else{
			AlphaAnimation aa = new AlphaAnimation(1.0f , 0.0f );
			aa.setDuration(SLOOK_HIDER_ANIMATION_DURATION);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					slookHider.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			slookHider.startAnimation(aa);


		}
		mSubView.setIntersceptEnable(!hide);
	}

	/**
	 * Anchor for the showcase in showCouch; it must be set before onActivityCreated to be used
	 * there.
	 */
	public void setSandvichView(View sandvichView) {
		mSandvichView = sandvichView;
	}

    /**
     * Picks the background by matching the region against the first five entries of
     * region_settings. Any other region falls back to the user's region. If that also matches
     * none, no background is used.
     */
    private Drawable getSlookBg(String region) {
        Drawable mSlookBg = null;
        String[] mTestArray = getResources().getStringArray(R.array.region_settings);
        if (region.equals(mTestArray[0]))
            mSlookBg = getResources().getDrawable(R.drawable.theme_ru);
        else if (region.equals(mTestArray[1]))
            mSlookBg = getResources().getDrawable(R.drawable.theme_us);
        else if (region.equals(mTestArray[2]))
            mSlookBg = getResources().getDrawable(R.drawable.theme_ua);
        else if (region.equals(mTestArray[3]))
            mSlookBg = getResources().getDrawable(R.drawable.theme_se);
		else if (region.equals(mTestArray[4]))
			mSlookBg = getResources().getDrawable(R.drawable.theme_fr);
		else {
            // If the user's region matches one of the five entries, the recursive call returns
            // that drawable; otherwise it reaches this branch with a region equal to the user's
            // and returns null, so recursion never goes deeper than one level.
            User u = User.getInstance( getActivity() );
            if (!region.equals(u.getRegion()))
                mSlookBg = getSlookBg(u.getRegion());
        }
		return mSlookBg;
	}
	/**
	 * Portrait variant of the strip; each row shows one icon chosen by the same rules as
	 * initHorizontalSlook.
	 */
	class SubViewAdapter extends ArrayAdapter<SubFeed> {
		private int selected;


		private final LayoutInflater mInflater;

		public SubViewAdapter(Context ctx, int rowResId, List<SubFeed> objects) {
			super(ctx, rowResId, objects);
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			final SubFeed item;
			// Rows are recycled, so cancelDisplayTask below matters: it stops a load started for
			// an earlier item from overwriting the bundled drawable.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.row_subview, parent, false);
			} else {
				view = convertView;
			}
			item = getItem(position);
			ImageView img = (ImageView)view.findViewById(R.id.imageSubView);
			// A new listener is set on every bind and captures the current item, so a recycled row
			// scrolls to its current entry's pos.
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAnnouncesList.post(new Runnable() {

						@Override
						public void run() {
							mAnnouncesList
									.setSelection(item.pos);
						}
					});
				}
			});
			String url = null;
			if (item.feed != null) {
				if (item.feed.getId().equals("facebook")) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.facebook_sams));
					ImageLoader.getInstance().cancelDisplayTask(img);
				} else if (item.feed.getId().equals("twitter")) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.twitter_sams));
					ImageLoader.getInstance().cancelDisplayTask(img);
				} else if (item.feed.getId().equals("vk-oauth")) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.vk_sams));
					ImageLoader.getInstance().cancelDisplayTask(img);
				}
				else if (item.feed.getCategoryId().equals(-5)){
					img.setImageDrawable(getResources().getDrawable(R.drawable.rss_logo));
					ImageLoader.getInstance().cancelDisplayTask(img);
				}
				else {
					url = item.feed.getIcon();
				}
				img.setBackground(null);
			} else {

				img.setBackground(getSlookBg(item.categorry.getRegion()));
				if (item.categorry.getId().equals(-1)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.usatop_stream_icon));
					ImageLoader.getInstance().cancelDisplayTask(img);
				}
				else if (item.categorry.getId().equals(-5)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.rss_icon));
					ImageLoader.getInstance().cancelDisplayTask(img);
				}
				else if (item.categorry.getId().equals(-2)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.socials));
					ImageLoader.getInstance().cancelDisplayTask(img);
				}
				else if (item.categorry.getId().equals(-3)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.saved_icon));
					ImageLoader.getInstance().cancelDisplayTask(img);
				}
				else {
					url = item.categorry.getIcon();
				}
			}
			if( url!=null || url!=null && url.length() >0 ){
				if(!url.startsWith("http://")){
					url = "http://img.newsreader.example/media/"+url;

				}
				ImageLoader.getInstance().displayImage(url, img, slookImageOptions);
			}
			return view;
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}

	}

	/**
	 * Exactly one of categorry or feed is set, depending on the constructor; readers check feed
	 * first and treat a null feed as a category entry.
	 */
	static class SubFeed {
		private Category categorry;
		private Feed feed;
		private int pos;

		public SubFeed(Feed feed, int pos) {
			this.feed = feed;
			this.pos = pos;
		}

		public SubFeed(Category o, int pos) {
			this.categorry = o;
			this.pos = pos;
		}
	}
	/**
	 * Sorts in place, with null entries last. If either category has a position above 0, they are
	 * ordered by position ascending, so positions 0 and 3 put the 0 first; if both are 0 or below,
	 * default positions decide.
	 */
	public void sortEnabledPositions(List<Category> items){
		Collections.sort(items, new Comparator<Category>() {

			@Override
			public int compare(Category lhs, Category rhs) {
				int result = 0;
				if(lhs==null&&rhs == null){
					return result;
				}
				if(lhs==null) return 1;
				if(rhs == null) return -1;

				if(lhs.getPosition()>0 || rhs.getPosition() > 0){
					if(lhs.getPosition() > rhs.getPosition()){
						result = 1;
					}
					else if(lhs.getPosition() < rhs.getPosition()){
						result = -1;
					}

				}
				else if(lhs.getDefaultPosition()>rhs.getDefaultPosition()){
					result = 1;
				}
				else if(lhs.getDefaultPosition()<rhs.getDefaultPosition()){
					result = -1;
				}
				return result;
			}
		});
	}

	@Override
	public void onDestroy() {

		// Unregisters the receiver from onCreate when onActivityCreated has run and set mAdapter.
		if(mAdapter!=null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(feedItemBroadcastReceiver);
		}
		super.onDestroy();

	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_announces_fragment, menu);
		mRefreshItem = menu.findItem(R.id.menu_refresh);
		// The refresh item can be created after a load started, so isLoading decides whether it
		// starts as the running preloader or the plain refresh button.
		if (isLoading) {
			startMainAnimation(getActivity());
		} else {
			stopMainAnimation();
		}

	}

	public void showRefresh(boolean need) {
		if (mRefreshItem != null) {
			mRefreshItem.setVisible(need);
		}
	}

	/**
	 * Optionally forgets the last touched feed item before doing a full reload from the database
	 * and the web.
	 */
	public void update(boolean discardLastScrollFeed, boolean loadFromInternet) {
		reinitSpinner();
		startMainAnimation(getActivity());

        if(discardLastScrollFeed)
            FeedItem.setLastTouchFeedItem(null);

		update();
	}

	public void showCouch() {
		// The coach mark is shown only when isNeedShowAnnounce returns false.
		boolean hasShot = CouchHelper.isNeedShowAnnounce(getActivity());
		if (!hasShot) {


			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			}

						final ShowcaseView svhome = ShowcaseView.insertShowcaseView(mSandvichView, getActivity(),
								"",
								getResources().getString(R.string.str_couch_add_new_source), mConfigOptions);
						// When no showcase is created, the adapter's coach is not turned on
						// either.
						if (svhome == null) {
							return;
						}
						svhome.setButton(R.drawable.btn_red, getActivity().getResources().getString(R.string.str_btn_next));
						final ListForPagersAdapter localAdapter = mAdapter;
						if(localAdapter!=null)
							localAdapter.setCouchVisible(true, mConfigOptions);

						// The button hides the showcase and records it as seen, then after 200 ms
						// lets the adapter show its own coach.
						svhome.overrideButtonClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								svhome.hide();
								CouchHelper.neverShowCouch(getActivity(), mConfigOptions);
								mAnnouncesList.postDelayed(new Runnable() {
									@Override
									public void run() {
										localAdapter.showCouch();
									}
								}, 200);
							}
						});
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        startMainAnimation(getActivity());
		mainThreadHandler = new Handler();

	}

	/**
	 * Each call loads a fresh preloader drawable. The icon change is posted to the main looper, so
	 * it may be called from any thread. Without a menu item only the drawable is replaced, and
	 * onCreateOptionsMenu calls this again. Stopping before starting restarts the animation from
	 * its first frame.
	 */
	public void startMainAnimation(Context c) {
		if (c == null)
			return;

		mRefreshDrawable = (AnimationDrawable) c.getResources().getDrawable(
				R.drawable.preloader);
		if (mRefreshItem != null) {
			Handler keyHandler = new Handler(Looper.getMainLooper());
			keyHandler.post(new Runnable() {
				@Override
				public void run() {
					mRefreshItem.setIcon(mRefreshDrawable);
					mRefreshDrawable.stop();
					mRefreshDrawable.start();
					mRefreshItem.setEnabled(false);
				}
			});

		}

	}

	/**
	 * Acts only while the preloader runs, so repeated calls or calls before any start do nothing;
	 * mRefreshItem is non-null here because the drawable is only started inside the runnable that
	 * sets it on that item.
	 */
	public void stopMainAnimation() {
		if (mRefreshDrawable != null && mRefreshDrawable.isRunning()) {
			mRefreshDrawable.stop();
			mRefreshItem.setIcon(R.drawable.refresh_button);
			mRefreshItem.setEnabled(true);
			mPullToRefreshLayout.setRefreshComplete();
		}
	}




	public void onFbAuthComplete() {
		mHander.post(new Runnable() {

            @Override
            public void run() {
                update();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Saves the first visible row; onCreateView keeps the restored bundle for
		// setPositionFromSavedInstance.
		state.putInt(SCROLL_Y, mAnnouncesList.getFirstVisiblePosition());
		super.onSaveInstanceState(state);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Handles only request code 10 with result data; a "wasLoad" result reloads from the
		 // database alone, otherwise the feed's inner position is restored without a reload.
		 if(requestCode==10 && data!=null){


			 String upd = data.getStringExtra("announce_id");
			 Feed feed = (Feed) data.getSerializableExtra("feedObject");
			 boolean mWasLoad = data.getBooleanExtra("wasLoad", false);
			 int curPosititon = data.getIntExtra("curPosititon", 0);
			 if(getActivity()!=null){
				 PostCursor.clearDeletedFavorites(getActivity());

			 }

			 if(mWasLoad){
				 Bundle bundle = new Bundle();
				 bundle.putBoolean("updateFromDB", true);
				 getLoaderManager().restartLoader(0, bundle, this);
			 }
			 else{
				 Map<String, ListItem> categoriesMap = mCategoriesAndFeeds;
				 if(categoriesMap!=null){
					 // Requires the "feedObject" extra whenever wasLoad is false and a loader
					 // result exists, since feed.getId() is called directly.
					 ListItem listItem = categoriesMap.get(feed.getId()+ "_feed");
					 ListItem favItem = categoriesMap.get("favorites_feed_feed");

					 if(listItem!=null) {
						 FeedItem feedItem = (FeedItem) listItem;
						 // While the new-posts button shows, the returned position is reduced by
						 // the row count of getWithAgePosts(..., 1); for example 12 with 3 such
						 // posts becomes 9.
						 if (feedItem.isNewButtonVisible()) {
							 PostCursor 	cursorWithNewPosts = PostCursor.getWithAgePosts(getActivity(), feedItem.getFeed(), 1);
							 curPosititon -= cursorWithNewPosts.getCount();
							 cursorWithNewPosts.close();
						 }
						 mAdapter.scrollFeddItemIfExust(feed.getId(), curPosititon, getActivity());
						 feedItem.updateFeed(curPosititon);
					 }

				 }
			 }

		 }

	}

	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {

	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {

	}

    /**
     * Restarting id 0 discards any running load and goes through onCreateLoader; with both flags
     * the database result is shown first and the web refresh follows.
     */
    public void update() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("updateFromDB", true);
        bundle.putBoolean("updateFromWeb", true);


        getLoaderManager().restartLoader(0, bundle, this);
    }

	public void onFinishLoad() {
		isLoading = false;
		stopMainAnimation();
	}

	/**
	 * Also reapplies the saved scroll position at the start of each load.
	 */
	public void onStartLoad(){
		isLoading = true;
        startMainAnimation(getActivity());
        setPositionFromSavedInstance();
	}

    /**
     * Reapplies the saved first visible row on each call until the adapter count reaches it, then
     * drops the saved state so later loads do not jump back; a saved 20 with 15 rows is kept, with
     * 25 rows it is cleared.
     */
    private void setPositionFromSavedInstance() {
        if(savedInstanceState!=null) {
            int scroll = savedInstanceState
                    .getInt(SCROLL_Y);
            mAnnouncesList.setSelectionFromTop(scroll, 1);
            if(mAdapter.getCount()>=scroll) {
                savedInstanceState = null;
            }
        }
    }

    public void goToUp() {
		mAnnouncesList.post(new Runnable() {

            @Override
            public void run() {
                mAnnouncesList.setSelection(0);

            }
        });
	}

	/**
	 * Needs the options menu to exist; a pull starts a load only when the refresh item is enabled,
	 * meaning no preloader is running, and otherwise ends the pull indicator at once.
	 */
	@Override
	public void onRefreshStarted(View view) {
		if(mRefreshItem.isEnabled()){
			update();
		}
		else{
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

	/**
	 * Setting the adapter again rebuilds the rows; the earlier first visible row is restored after
	 * one second unless it was the top.
	 */
	public void reinitViews(){
        final int pos = mAnnouncesList.getFirstVisiblePosition();
		mAnnouncesList.setAdapter(mAdapter);

		mAnnouncesList.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pos>0){
					mAnnouncesList.setSelection(pos);
				}
			}
		}, 1000);
		reinitSpinner();

	}

	/**
	 * Runs after every loader result; a forced feed is looked up by id, -1 means absent, and
	 * setting mScrollToSelectSource first makes the following pinned and spinner callbacks leave
	 * the list at the forced row.
	 */
	public void onFinishLoadFromDb() {
        setPositionFromSavedInstance();
        if(feedForForcedScroll!=null){
            int pos = mAdapter.getPosByFeedPosition(feedForForcedScroll.getId());
            if(pos>-1){
                mScrollToSelectSource = true;
                mAnnouncesList.setSelection(pos);
            }

        }
        feedForForcedScroll = null;

    }

	public void setCategorySettingsListener(CustomSpinnerAdapter.CategorySettingsListener listener){
		categorySettingsListener = listener;
	}

	public void setFeedForForcedScroll(Feed feed) {
		this.feedForForcedScroll = feed;
	}

    /**
     * Each new loader marks loading, starts the preloader and receives the previous map and the
     * flags bundle.
     */
    @Override
    public Loader<Map<String, ListItem>> onCreateLoader(int i, Bundle bundle) {
        isLoading = true;
        startMainAnimation(getActivity());
        return new CategoriesListForPagerLoader(getActivity(), mCategoriesAndFeeds, bundle);
    }


    /**
     * A database flag or needNotify shows the result and refreshes the spinner; without a web flag
     * loading ends right there. A web flag or needNotify hands off to updateFeedsFromWeb, whose
     * runnable ends loading later. For example, the wasLoad reload in onActivityResult finishes
     * after the database step. A null bundle skips both steps.
     */
    @Override
    public void onLoadFinished(Loader<Map<String, ListItem>> loader, Map<String, ListItem> result) {
        CategoriesListForPagerLoader categoriesListForPagerLoader = ((CategoriesListForPagerLoader) loader);
        Bundle bundle = categoriesListForPagerLoader.getBundle();
        boolean needNotify = categoriesListForPagerLoader.isNeedNotify();
        if (bundle != null) {
            boolean updateFromDB = bundle.getBoolean("updateFromDB", false);
            boolean updateFromWeb = bundle.getBoolean("updateFromWeb", false);
            if (updateFromDB || needNotify) {
                mCategoriesAndFeeds = result;
                mAdapter.setData(result);
                reinitSpinner();
                FeedItem.updateAllFeedsFromDb(result, !updateFromWeb);

                if (!updateFromWeb) {
                    onFinishLoad();
                    reinitSpinner();
                }
            }
            if (updateFromWeb || needNotify) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    updateFeedsFromWeb(this, result, new Runnable() {
                        @Override
                        public void run() {
                            onFinishLoad();
                            reinitSpinner();
                        }
                    });
                }
            }
        }
        onFinishLoadFromDb();
    }

    @Override
    public void onLoaderReset(Loader<Map<String, ListItem>> loader) {

    }

    /**
     * Acts only on INTENT_OPERATION 1, and only after updateFeedsFromWeb has stored result and
     * onFinish. On a first load that reports PARAM_IS_UPDATE, it clears firstLoad and restarts the
     * full load on the main thread. Otherwise it runs the web update for every feed on the
     * scheduler and posts onFinish to the main thread.
     */
    class FeedItemBroadcastReceiver extends BroadcastReceiver{
        private Map<String, ListItem> result;
        private Runnable onFinish;
        /**
         * Holds the fragment itself; used for getLoaderManager and getActivity.
         */
        private AnnouncesListFragment activity;

        public FeedItemBroadcastReceiver(AnnouncesListFragment activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (result == null || onFinish == null ||
                    intent.getIntExtra("INTENT_OPERATION", -1) != 1) {
                return;
            };
            if (firstLoad.get()) {
                boolean hasNew = intent.getBooleanExtra("PARAM_IS_UPDATE", false);
                if (hasNew) {
                    firstLoad.set(false);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("updateFromDB", true);
                            bundle.putBoolean("updateFromWeb", true);
                            // With firstLoad now false, the updateFeedsFromWeb reached from this
                            // reload loads feeds directly instead of asking the service again.
                            activity.getLoaderManager().restartLoader(0, bundle, activity);
                        }
                    });
                    return;
                }
            }
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    updateAllFeedsFromWeb(activity.getActivity(), result);
                    new Handler(Looper.getMainLooper()).post(onFinish);
                }
            });

        }

        public void setOnFinish(Runnable onFinish) {
            this.onFinish = onFinish;
        }
        public void setResult(Map<String, ListItem> result) {
            this.result = result;
        }
    }

    /**
     * Runs on a scheduler thread and loads each feed in turn, blocking. Entries of item type 0 are
     * skipped, and every other entry is cast to FeedItem. When loadPostsForFeedFromWeb returns
     * false, only the feed's own adapter is notified on the UI thread, and only if that adapter
     * shows a feed this item contains.
     */
    public static  void updateAllFeedsFromWeb(FragmentActivity activity, Map<String, ListItem> listItems) {
        Collection<ListItem> listItems1=listItems.values();
        for (ListItem aListItems1 : listItems1) {
            if (aListItems1.getItemType() != 0) {
                // wait here while the fragment is paused
                synchronized (scheduler) {
                    if (scheduler != null && scheduler.isPaused()) {
                        try {
                            scheduler.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                final FeedItem feedItem = (FeedItem) aListItems1;
                feedItem.setLoading(true);
                // Loading is flagged before this blocking call and cleared on the UI thread after
                // it.
                final boolean hasNewPost = feedItem.loadPostsForFeedFromWeb(true);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feedItem.setLoading(false);
                            if (!hasNewPost && feedItem.getAdapter() != null && feedItem.contains(feedItem.getAdapter().getFeed())) {
                                feedItem.getAdapter().notifyDataSetChanged();
                                L.d("notifyDataSetChanged feedItem = " + feedItem.getFeed());
                            }
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onResume() {
		// A changed font size recreates the adapter with notFirstStart false and does a full
		// reload, so rows are rebuilt at the new size.
		Settings mSettings = new Settings(getActivity());
        if (newsFontSizeType != mSettings.getFontSize()) {
            newsFontSizeType = mSettings.getFontSize();
            mAdapter = new ListForPagersAdapter(getActivity(), false, mAnnouncesList);
            mAnnouncesList.setAdapter(mAdapter);
            Bundle bundle = new Bundle();
            bundle.putBoolean("updateFromDB", true);
            bundle.putBoolean("updateFromWeb", true);
            getLoaderManager().restartLoader(0, bundle, this);
        }
        Analytics.openPage(getActivity(), "Announce");
        reinitSpinner();
		// notify must be called while holding the monitor, hence the synchronized block; it wakes
		// a worker waiting in updateAllFeedsFromWeb.
		synchronized (scheduler) {
			try {
				scheduler.resume();
				scheduler.notify();
				L.d(" fragment on resume ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
		// After pausing, workers block before their next feed until onResume.
		synchronized (scheduler) {
			try {
				scheduler.pause();
				L.d(" fragment on pause ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * The receiver gets result and onFinish before the task is scheduled, so a service reply
     * arriving later can continue the update.
     */
    public void updateFeedsFromWeb(final AnnouncesListFragment activity,
                                          final Map<String, ListItem> result,
                                          final Runnable onFinish) {
            feedItemBroadcastReceiver.setResult(result);
            feedItemBroadcastReceiver.setOnFinish(onFinish);
			synchronized (scheduler) {
				// A shut-down scheduler is replaced under the lock; since the field is static,
				// later pauses, resumes and broadcasts use the new one.
				if (scheduler.isShutdown()) {
					scheduler = new Scheduler();
				}
				scheduler.schedule(new Runnable() {
					@Override
					public void run() {
						// on the first load ask the service for updates, the receiver continues from there
						if (firstLoad.get()) {
							Intent data = new Intent();
							DataManagerService.sendOperation(activity.getActivity(), 1, TAG, data);
						} else {
							firstLoad.set(true);
							updateAllFeedsFromWeb(activity.getActivity(), result);
							new Handler(Looper.getMainLooper()).post(onFinish);
						}
					}
				});
			}

    }


}
