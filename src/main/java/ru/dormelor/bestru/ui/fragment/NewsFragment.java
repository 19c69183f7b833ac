/*
 * Shows one post from a shared PostCursor inside a FrameLayout: init() inflates the layouts,
 * builds the ListView with its header views and creates the LikeProcessor and CommentsProcessor,
 * and setData() then hands over the feed, cursor and row position. update() then shows one of four
 * states: the post (its HTML built in initViews and loaded into the WebView by initWebView), an
 * offline retry button, an end-of-news marker, or a progress spinner. The bottom bar shows likes,
 * a follow checkbox, or nothing, depending on the feed. Call order matters: setAdsKeys before init
 * for banners to appear, init before setData, and setData before update.
 */
package ru.dormelor.bestru.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anews.com.R;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import ru.raltevio.android.RalteVioView;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.FullImageViewActivity;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.FullNewsWebViewActivity;
import ru.dormelor.bestru.ui.view.CheckableImageView;
import ru.dormelor.bestru.ui.view.ExtendedWebView;
import ru.dormelor.bestru.ui.view.PocketHelper;
import ru.dormelor.bestru.ui.view.SignedImageView;
import ru.dormelor.bestru.utill.Ads;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.CommentsManager;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.FragmentHelper;
import ru.dormelor.bestru.utill.ParseUtil;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.utill.ViewUtil;

public class NewsFragment extends FrameLayout {
	/**
	 * A link to this URL inside the post HTML is caught in shouldOverrideUrlLoading and switches
	 * the comments processor to load more, instead of opening a page.
	 */
	private static final String LOAD_MORE_COMMENTS_URL = "comments://loadmore";
	/**
	 * A value in dp, subtracted from half the display height when loadPostImage sizes the padding
	 * header.
	 */
	private static final int PADDING_MINUS = 64;

	public static final String TAG = NewsFragment.class.getSimpleName();

	/**
	 * Set in init and null before it. The banner callbacks check it before touching layout params.
	 */
	private FragmentActivity mActivity;

	// View views
	private View fragmentView;
	/**
	 * The comment form and the likes bar take turns in the bottom bar: the focus listener below
	 * brings the likes bar back and hides the form when the comment field loses focus.
	 */
	private View mCommentLayout;
	private Button mHideComments;
	private View commentsSettingsLayout;
	private RelativeLayout btnLikeContainer;
	private CheckBox followCheckBox;
	private LinearLayout followLayout;
	private View mLikesLayout;

	private TextView mTvOffline;
	private TextView mTvTitle;
	private TextView mTvSourceTitle;
	private ImageView mIvSourceIcon;
	private TextView mTvSourceDate;
	private TextView fragmenCommentsTitle;
	private ImageButton mBtnAttemptConnect;
	public ImageButton share;
	public CheckableImageView mAddToFavorites;

	/**
	 * Holds, in order, an offset or padding header, mContentView, the comments added by
	 * CommentsProcessor, and mLinLayFooterView. Item positions are therefore shifted by
	 * getHeaderViewsCount().
	 */
	private ListView mLvContainer;

	private LinearLayout mSendFormContainer;
	private View mLinLayFooterView;
	private LinearLayout mLayoutContent;
	private View mViewLineSourceHeader;
	private View mViewLineSourceFooter;
	private View mViewLineCommentMoreHeader;
	private View mCaptchaView;
	/**
	 * Looks up views in the outer fragment_news layout, so it must run after fragmentView is
	 * inflated.
	 */
	private void initFragmentViews() {

		this.mEndNews = fragmentView.findViewById(R.id.activity_fullnews_end_news);
		this.transparentBackground = (View) fragmentView.findViewById(R.id.fragment_reader_pager_img_background);

		mSendFormContainer = (LinearLayout) fragmentView.findViewById(R.id.send_form_container);
		mLvContainer = (ListView) fragmentView.findViewById(R.id.fragment_news_lv_container);
		mProgress = (ProgressBar) fragmentView.findViewById(R.id.fragment_news_progress);
	}
	/**
	 * Looks up views in the content header. It relies on mContentView being inflated and on
	 * initThemeColors having set currentFontColor, which onCreateView does first.
	 */
	private void initContentViews() {
		mViewLineSourceHeader = mContentView.findViewById(R.id.fragment_news_v_line_source_header);
		mViewLineSourceFooter = mContentView.findViewById(R.id.fragment_news_v_line_source_footer);
		commentsSettingsLayout = mContentView.findViewById(R.id.comments_settings_layout);
		mViewLineCommentMoreHeader = mContentView.findViewById(R.id.fragment_news_v_line_comment_more_header);
		fragmenCommentsTitle = (TextView) mContentView.findViewById(R.id.fragment_comments_title);
		mTvOffline = (TextView) mContentView.findViewById(R.id.fragment_news_tv_offline);
		mBtnAttemptConnect = (ImageButton) mContentView.findViewById(R.id.fragment_news_lin_btn_attempt_connect);
		mLayoutContent = (LinearLayout) mContentView.findViewById(R.id.fragment_news_lin_lay_content);
		mTvTitle = (TextView) mContentView.findViewById(R.id.fragment_news_tv_title);
        mTvTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		mWvPost = (ExtendedWebView) mContentView.findViewById(R.id.fragment_news_wv_post);
		// On tablet layouts the post image lives in the content header. Otherwise it is taken from
		// the outer layout, where loadPostImage gives it RelativeLayout params.
		if (AppUtil.isTabletLayout(mActivity)) {
			this.mIvPostImage = (SignedImageView) mContentView.findViewById(R.id.fragment_news_iv_image);
		} else {
			this.mIvPostImage = (SignedImageView) fragmentView.findViewById(R.id.fragment_news_iv_image);
		}
		mIvSourceIcon = (ImageView) mContentView.findViewById(R.id.fragment_news_iv_source_icon);
		mTvSourceTitle = (TextView) mContentView.findViewById(R.id.fragment_news_tv_source_title);
		mTvSourceDate = (TextView) mContentView.findViewById(R.id.fragment_news_tv_source_date);
		this.mCaptchaView = mContentView.findViewById(R.id.activity_fullnews_captcha);
		this.mBtnGoWeb = (Button) mContentView.findViewById(R.id.fragment_news_frame_btn_go_web);
		this.mHideComments = (Button) mContentView.findViewById(R.id.fragment_news_btn_hide_comments);

		mTvTitle.setTextColor(this.currentFontColor);
		mTvSourceTitle.setTextColor(this.currentFontColor);
		// Category id -5 hides the comment settings. The same id hides the whole bottom bar in
		// initBottomActionBar.
		if (this.mFeed != null && this.mFeed.getCategoryId().intValue() == -5) {
			commentsSettingsLayout.setVisibility(View.GONE);
		}
	}
	private LikeProcessor likeProcessor;
	private CommentsProcessor commentProcessor;
	private View mViewPaddingHeader;
	private ExtendedWebView mWvPost;
	private Button mBtnGoWeb;
	private SignedImageView mIvPostImage;
	private Handler mHandler = new Handler();
	// Data
	private L logger;
	/**
	 * Shared cursor. mPosition selects this fragment's row, and getPost()/setPost() move the
	 * cursor there on every access.
	 */
	private PostCursor mPost;
	private Feed mFeed;
	private Settings mSettings;
	private int mPosition;
	/**
	 * Container height minus the post padding on both sides. For example, 1000 px with 16 px
	 * padding gives 968 px. showPreloading uses it as the minimum content height.
	 */
	private int mPostHeight;
	private ProgressBar mProgress;
	private Resources res;
	/**
	 * Font size type from Settings, read once in onCreateView. The values 1, 2 and 3 pick a CSS
	 * link in initViews; any other value adds none.
	 */
	private int mNewsFontSize = 1;
	private int mFragmentNewsDefaultImageSize;
	/**
	 * True when the feed's category id is -2. Set in setData; it drops the title and uses the
	 * post's own image and source data.
	 */
	private boolean mIsSocialPost = false;
	private int mHeaderSize;
	private View mEndNews;

	//**********************************view***************************
	private int currentBgColor;
	private int currentFontColor;
	/**
	 * Set by showOfflineDialog and cleared by update() when a post is present, or by the retry
	 * click. While set and with no post, update() shows the retry button instead of the spinner.
	 */
	private volatile boolean mShowBtn;
	private boolean mRestored = false;

	private Ads.AdsKeys mAdsKeys;
	final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
	/**
	 * Read by update() only when there is no post and no offline state, to show the end-of-news
	 * view instead of the spinner.
	 */
	private volatile boolean mEndOfNews = false;
	private UiLifecycleHelper uiHelper;
	/**
	 * Built in initViews and read in initWebView, so initWebView must only run after initViews has
	 * filled it.
	 */
	private StringBuilder mSbHtml;
	private PostFavoriteCalback postFavoriteCalback;
	private PostReadedCalback postReadedCalback;

	/**
	 * Reacts only to the comment edit field losing focus. It swaps the bar back to likes and
	 * closes the soft keyboard using the field's window token.
	 */
	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus)
				if (v.getId() == R.id.send_form_edit_comment) {
					mLikesLayout.setVisibility(View.VISIBLE);
					mCommentLayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
		}
	};

	/**
	 * The first scroll-state change reports the post as read, then drops the callback so that each
	 * callback set through setAnalyticCallback fires at most once.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (NewsFragment.this.postReadedCalback != null) {
				NewsFragment.this.postReadedCalback.onPostReaded();
				NewsFragment.this.postReadedCalback = null;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}
	};

	View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addNewsToFavorites(mAddToFavorites);
		}
	};

	View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareNews();
		}
	};

    /**
     * Writes the new enabled state into mFeed and mirrors it to neighbouring fragments through
     * FullNewsActivity (the cast requires that activity). It sends operation 7 with the feed to
     * DataManagerService, then attaches or detaches the comments layout listener. The bar layouts
     * are not swapped here.
     */
    CompoundButton.OnCheckedChangeListener followCheckboxlistener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mFeed.setEnabled(isChecked ? Feed.Enabled.TRUE: Feed.Enabled.FALSE);
            ((FullNewsActivity)mActivity).changeFollowCheckboxNearlyFragments(isChecked);

            Intent intent = new Intent();
            intent.putExtra("FEED", mFeed);
            DataManagerService.sendOperation(mActivity, 7, TAG, intent);
            if (isChecked)
                fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(commentProcessor.getGlobalLayoutListener());
            else
                removeGlobalLayoutListener();
        }
	};

private View transparentBackground;
	/**
	 * Inflated header holding the title, WebView, source row, banner containers and comment
	 * controls.
	 */
	protected View mContentView;

	/**
	 * None of the constructors inflates anything: init(FragmentActivity) must be called before any
	 * other method.
	 */
	public NewsFragment(Context context) {
		this(context, null);
	}
	public NewsFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public NewsFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Passes this as the container so onCreateView always takes its non-null branch, then adds the
	 * resulting view filling the frame.
	 */
	public void init(FragmentActivity context) {
		this.mActivity = context;
		logger = new L();
		logger.start("init fragment");
		logger.start("update fragment");
		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		View onCreateView = onCreateView(layoutInflater, this, null);
		this.addView(onCreateView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	/**
	 * Returns null when container is null. Steps depend on each other: Settings before the theme
	 * colors and font size; mContentView inflated before initRaltevio and CommentsProcessor;
	 * initThemeColors before initContentViews and the header offset view; the processors before
	 * initBottomActionBar, which uses commentProcessor's layout listener.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if (container != null) {
			logger.start("newsfragment oncreateview");
			Activity activity = mActivity;

			uiHelper = new UiLifecycleHelper(activity, fbCallback);
			uiHelper.onCreate(savedInstanceState);

			mSettings = new Settings(activity);

			this.res = getResources();
			this.mNewsFontSize = mSettings.getFontSize();
			int height = container.getMeasuredHeight();
			// Uses the container's measured height at inflation time. For example, 1200 px with a
			// 20 px dimen gives 1160 px.
			mPostHeight = height - res.getDimensionPixelSize(R.dimen.post_sv_padding) * 2;
			this.mFragmentNewsDefaultImageSize = res.getDimensionPixelSize(R.dimen.fragment_news_default_image_size);
			this.mHeaderSize = (int) res.getDimension(R.dimen.reader_header_size);

			fragmentView = inflater.inflate(R.layout.fragment_news, null);
			View paddingHeader = inflater.inflate(R.layout.fragment_news_padding_header, null);
			mContentView = inflater.inflate(R.layout.fragment_news_content, null);
			initRaltevio();
			// Both processors work on the same fragmentView. Comments get the like processor so
			// the two can coordinate.
			likeProcessor = new LikeProcessor(this.fragmentView, mActivity);
			commentProcessor = new CommentsProcessor(this.fragmentView, mActivity, mContentView);
			commentProcessor.setLikeProcessor(likeProcessor);
			mLinLayFooterView = inflater.inflate(R.layout.fragment_news_footer, null);
			mLikesLayout = fragmentView.findViewById(R.id.send_form_container_likes);
			followLayout = (LinearLayout) fragmentView.findViewById(R.id.send_form_container_follow);
			followCheckBox = (CheckBox) fragmentView.findViewById(R.id.follow_check_box);
			mCommentLayout = fragmentView.findViewById(R.id.send_form_container_comment);
			btnLikeContainer = (RelativeLayout) mLikesLayout.findViewById(R.id.btn_like_container);

			mLikesLayout.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);

			initThemeColors();

			// Find and set views
			initFragmentViews();
			initContentViews();

			// While mFeed is still null, as on a first init, this takes the likes-bar branch.
			// initViews runs it again once a feed has been set.
			initBottomActionBar();
			
			mViewPaddingHeader = paddingHeader.findViewById(R.id.fragment_news_padding_header_view);
			// Tablet and landscape layouts get an offset view in the background colour. Phones get
			// the padding header, whose height loadPostImage or hidePostImageView sets later.
			if (AppUtil.isTabletLayout(activity) || AppUtil.isLandscapeLayout(activity)) {
				mLvContainer.addHeaderView(FragmentHelper.createOffsetView(activity, currentBgColor));
			} else {
				mLvContainer.addHeaderView(mViewPaddingHeader);
			}
			mLvContainer.addHeaderView(mContentView);
			mLvContainer.addFooterView(mLinLayFooterView);
			mLvContainer.setOnScrollListener(onScrollListener);

			commentProcessor.initCommentsList();
			commentProcessor.setTableCommentListener(activity);
			setListeners();

			share = (ImageButton) fragmentView.findViewById(R.id.send_form_share_btn_share);
			share.setOnClickListener(shareClickListener);

			mAddToFavorites = (CheckableImageView) fragmentView.findViewById(R.id.add_to_bookmarks_button);

			mAddToFavorites.setOnClickListener(favoriteClickListener);
            setThemeResources();
			// Button states can only be restored when a cursor was set before init.
			if (getPost() != null) {
				mAddToFavorites.setChecked(getPost().isFavorites());
				likeProcessor.setLikeButtonState();
			}
			// The initial comments visibility follows the stored hidden flag from CommentsManager.
			commentProcessor.changeCommentsLayoutVisibility(!CommentsManager.isCommentsHidden(activity));
			logger.end("newsfragment oncreateview");
			setThemeResources();
			view = fragmentView;
		}
		return view;
	}
	private void setListeners() {
		this.mBtnGoWeb.setOnClickListener(this.mWebVersionFullClickListener);
	}
	/**
	 * Does nothing without ad keys. It fills two containers with a RalteVioView each, sized in dp
	 * scaled by density: tablets get 728x90 and 728x240, phones 320x50 and 300x250. For example,
	 * density 2 makes the phone top view 640x100 px. Each block has its own try, so a failure in
	 * the first does not stop the second.
	 */
	private void initRaltevio() {
		if (mAdsKeys != null) {
			float muliple = getResources().getDisplayMetrics().density;

			try {
			final FrameLayout lanrivelContainer = (FrameLayout)mContentView.findViewById(R.id.adsContayner1);
				RalteVioView adView;
				if(AppUtil.isTabletLayout(mActivity)){
					final int bannerWidth = (int)(728 * muliple);
					final int bannerHeight = (int)(90 * muliple);
					adView = new RalteVioView(mActivity, mAdsKeys.mAdsKey728x90, bannerWidth, bannerHeight); } else { int
					bannerWidth = (int)(320 * muliple); int bannerHeight = (int)(50 * muliple); adView = new
					RalteVioView(mActivity, mAdsKeys.mAdsKey320x50, bannerWidth, bannerHeight); }
				lanrivelContainer.removeAllViews();
				lanrivelContainer.addView(adView);
				adView.setOnDataLoadedListener(new RalteVioView.OnDataLoadedListener() {

					// Returns true without resizing once mActivity is null. Otherwise the
					// container switches to wrap_content; the cast assumes its parent is a
					// LinearLayout.
					@Override
					public boolean onDataLoaded(final RalteVioView adWVView) {
						if(mActivity == null){
							return true;
						}
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lanrivelContainer.getLayoutParams();
						params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						lanrivelContainer.setLayoutParams(params);
						return false;
					}
				});
				adView.setOnLoadingFailedListener(new RalteVioView.OnDataLoadingFailedListener() {
					
					// A failed load hides the container so it takes no space.
					@Override
					public boolean onDataLoadingFailed(final RalteVioView adWVView, final Throwable t) {
						lanrivelContainer.setVisibility(View.GONE);
						return false;
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
			try {
			FrameLayout lanrivelContainer = (FrameLayout)mContentView.findViewById(R.id.adsContayner2);
				RalteVioView adView;
				if(AppUtil.isTabletLayout(mActivity)){
					adView = new RalteVioView(mActivity, mAdsKeys.mAdsKey728x240, (int)(728 * muliple), (int)(240 * muliple));
				}else {
					adView = new RalteVioView(mActivity, mAdsKeys.mAdsKey320x250, (int)(300 * muliple), (int)(250 * muliple));
				}
				lanrivelContainer.addView(adView);
				// A final copy, so the anonymous listeners below can capture the container.
				final FrameLayout lanrivelContainer_ = lanrivelContainer;
				adView.setOnDataLoadedListener(new RalteVioView.OnDataLoadedListener() {
					
					@Override
					public boolean onDataLoaded(final RalteVioView adWVView) {
						if(mActivity == null){
							return true;
						}
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lanrivelContainer_.getLayoutParams();
						params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						lanrivelContainer_.setLayoutParams(params);
						return false;
					}
				});
				adView.setOnLoadingFailedListener(new RalteVioView.OnDataLoadingFailedListener() {
					
					@Override
					public boolean onDataLoadingFailed(final RalteVioView adWVView, final Throwable t) {
						lanrivelContainer_.setVisibility(View.GONE);
						return false;
					}
				});

				lanrivelContainer.removeAllViews();
				lanrivelContainer.addView(adView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	/**
	 * Chooses the bar. A disabled feed, other than "FEED_TOP" and "feed_shared", shows the follow
	 * checkbox. Category -5 hides everything. Any other case, including a null feed, shows likes.
	 * The first two branches detach the comments layout listener.
	 */
	private void initBottomActionBar() {
		if(mFeed != null && !mFeed.getEnabled().isEnabled() && !mFeed.getId().equals("FEED_TOP") &&
				!mFeed.getId().equals("feed_shared")) {
			mCommentLayout.setVisibility(View.GONE);
			mLikesLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.VISIBLE);

			followCheckBox.setOnCheckedChangeListener(followCheckboxlistener);
			removeGlobalLayoutListener();
		}else if (mFeed != null && mFeed.getCategoryId().intValue() == -5){
			mLikesLayout.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
			removeGlobalLayoutListener();
		} else {
			showLikesLayout();
		}

		// Each call replaces the previous click listener. Tapping the likes bar jumps past the
		// comments. For example, 10 comments and 2 headers give 12: the API 16+ branch
		// smooth-scrolls by 12 positions, while older versions select position 12.
		mLikesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mLvContainer.smoothScrollByOffset(commentProcessor.getCommentsCount() + mLvContainer.getHeaderViewsCount());
				} else {
					mLvContainer.setSelection(commentProcessor.getCommentsCount() + mLvContainer.getHeaderViewsCount());
				}
			}
		});
	}

	/**
	 * Removes the listener before adding it, so repeated calls do not register it twice.
	 */
	private void showLikesLayout() {
		mLikesLayout.setVisibility(View.VISIBLE);
		mCommentLayout.setVisibility(View.GONE);
		followLayout.setVisibility(View.GONE);
		removeGlobalLayoutListener();
		fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(commentProcessor.getGlobalLayoutListener());
	}

	/**
	 * API 16 renamed the removal method. Older versions only have removeGlobalOnLayoutListener.
	 */
	private void removeGlobalLayoutListener() {
		if (Build.VERSION.SDK_INT >= 16)
			fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(commentProcessor.getGlobalLayoutListener());
		else
			fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(commentProcessor.getGlobalLayoutListener());
	}

	private void initThemeColors() {
		this.currentBgColor = mSettings.getFullNewsCurrentThemeColor();
		this.currentFontColor = mSettings.getFullNewsCurrentFontColor();
	}

	/**
	 * Colours come from initThemeColors. The drawables are fixed regardless of theme.
	 */
	private void setThemeResources() {
		mCommentLayout.setBackgroundColor(currentBgColor);
		mLinLayFooterView.setBackgroundColor(currentBgColor);
		mSendFormContainer.setBackgroundResource(R.drawable.bottom_bar);
		share.setImageResource(R.drawable.btn_full_view_share);
		mAddToFavorites.setImageResource(R.drawable.btn_favorites_check);
	}
	
	/**
	 * Does nothing without a post. isFavorites holds the state from before the toggle, and
	 * !isFavorites is written to the database, sent as operation 12 and reported to the callback.
	 * This stays consistent only while the button matched the post before the toggle. mFeed must
	 * be non-null here.
	 */
	private void addNewsToFavorites(CheckableImageView favoriteView) {

		if (getPost() != null) {
			boolean isFavorites = getPost().isFavorites();
			if(!isFavorites){
				Analytics.trackEvent(mActivity, "news added to favorites", "Full news actions", "Add to favorites", getPost().getTitle(), Analytics.buildParamsForPost(mActivity, getPost()));
			} else {
				Analytics.trackEvent(mActivity, "news added to favorites", "Full news actions", "Add to favorites", getPost().getTitle(), Analytics.buildParamsForPost(mActivity, getPost()));
			}
		favoriteView.toggle();
		// Category -3 gets no toast.
		if(-3 != this.mFeed.getCategoryId().intValue()) {
			if(favoriteView.isChecked()) {
				Toast.makeText(this.mActivity, R.string.str_favorites_was_added, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.mActivity, R.string.str_favorites_was_removed, Toast.LENGTH_SHORT).show();
			}
		}
		User user = User.getInstance(this.getContext());
		// Only on adding: if PocketHelper finds the app installed, it saves directly when the user
		// opted in, or asks unless the user chose never to be asked. If it is not installed, a
		// user who opted in is shown the dialog.
		if(favoriteView.isChecked()) {
			if(PocketHelper.isPocketInstalled(this.getContext())) {
				if(user.getSaveToPocket()) {
					PocketHelper.newAddToPocketIntent(this.getPost().getLink(), null, this.getContext());
				} else if(!user.getNeverAskToSavePoket()) {
					PocketHelper.showPocketDialog(this.getContext(), this.getPost().getLink());
				}
			} else if(user.getSaveToPocket()) {
				PocketHelper.showPocketDialog(this.getContext(), this.getPost().getLink());
			}
		}
		Intent param = new Intent();
		param.putExtra("POST", getPost().getId());
		param.putExtra("POST_IS_FAVORITES", !isFavorites);
		param.putExtra("FEED", this.mFeed);
		PostCursor.updateFavorites(getContext(), getPost().getId(), !isFavorites, -System.currentTimeMillis());
		DataManagerService.sendOperation(mActivity, 12, null, param);
		if(postFavoriteCalback != null){
			postFavoriteCalback.onPostFavorite(getPost().getId());
		}
		// Refreshes the cursor so later isFavorites() reads return the new state. getPost() moves
		// it back to mPosition.
		getPost().requery();
		}
	}

	/**
	 * The subject is at most the first five words of the title, each followed by a space. For
	 * example, "A B C D E F" gives "A B C D E ". The text is a post link built from the id plus a
	 * signature string.
	 */
	private void shareNews(){
		if (getPost() != null) {
			final String[] titleWords = getPost().getTitle().split(" ");
			final StringBuffer subj = new StringBuffer();
			for (int i = 0; i < titleWords.length && i < 5; i++) {
				subj.append(titleWords[i]).append(" ");
			}

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.feedreader.example/p/" + getPost().getId() + "\n\n" + mActivity.getString(R.string.str_send_from_android));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subj.toString());
			sendIntent.setType("text/plain");
			mActivity.startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_title)));

		}
	}

	/**
	 * Saves nothing when there is no feed or its category id is -4. Otherwise it stores position,
	 * feed and cursor, which PostCursor must allow as Serializable.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if(this.mFeed != null && -4 != this.mFeed.getCategoryId().intValue()) {
			outState.putInt("currentPosition", this.mPosition);
			outState.putSerializable("feed", this.mFeed);
			outState.putSerializable("post", this.getPost());
			outState.putBoolean("pendingPublishReauthorization", false);
		}
	}

	/**
	 * With a post: resets the offline flag, shows the content views, hides the placeholders and
	 * spinner, rebuilds the content through initViews, then refreshes likes and the favorite
	 * state. Without a post: the offline state wins over end-of-news, which wins over the spinner.
	 */
	public void update() {
		if (getPost() != null) {
			this.mShowBtn = false;
			showPostViews();

			mEndNews.setVisibility(View.GONE);
			mTvOffline.setVisibility(View.GONE);
			mBtnAttemptConnect.setVisibility(View.GONE);

			hidePreloading();
			initViews();

			likeProcessor.updateLikes(getPost().isLiked(), getPost().getLikesCount());;
			likeProcessor.setLikeButtonState();
			mAddToFavorites.setChecked(getPost().isFavorites());
		} else {
			if (this.mShowBtn) {
				hidePostViews();
				hidePreloading();

				mEndNews.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				mBtnAttemptConnect.setVisibility(View.VISIBLE);
				mHideComments.setVisibility(View.GONE);
			} else if (isEndOfNews()) {
				mEndNews.setVisibility(View.VISIBLE);
				mTvOffline.setVisibility(View.GONE);
				mBtnAttemptConnect.setVisibility(View.GONE);

				mProgress.setVisibility(View.GONE);

			} else {
				mEndNews.setVisibility(View.GONE);
				mTvOffline.setVisibility(View.GONE);
				mBtnAttemptConnect.setVisibility(View.GONE);

				showPreloading();
			}
		}
	}

	/**
	 * Requires init first, since both processors are used. mPosition is set before setPost so the
	 * cursor lands on the right row. A null post also clears mFeed, so later feed checks must
	 * handle null.
	 */
	public void setData(Feed feed, PostCursor post, int pos) {
		mPosition = pos;
		setPost(post);
		likeProcessor.setPost(post, pos);
		commentProcessor.setData(post, feed, pos);
		if (post != null) {
			mFeed = feed;
			mIsSocialPost = -2 == mFeed.getCategoryId().intValue();
			likeProcessor.updateLikes(getPost().isLiked(), getPost().getLikesCount());;
		} else {
			mFeed = null;
		}
	}
    /**
     * Only category -3 can show the background; any other category hides it. mFeed must be
     * non-null.
     */
    public void setTransparentBackground(boolean show) {

        if(-3 == mFeed.getCategoryId().intValue()) {
            if(show)
                this.transparentBackground.setVisibility(View.VISIBLE);
            else
                this.transparentBackground.setVisibility(View.GONE);
        } else {
            this.transparentBackground.setVisibility(View.GONE);
        }
    }
	// ***************************** Private tasks ****************************

	@SuppressLint("NewApi")
	private void initViews() {
		logger.start("init views");
		// initialize view
		FragmentActivity activity;
		if ((activity = mActivity) != null && (this.getPost() != null || mRestored)) {
			String sourceId = getPost().getSourceId();
			Feed feed = Feed.getFeed(activity, sourceId);
            // The background is requested for every post except those in "favorites_feed".
            // setTransparentBackground still limits it to category -3.
            setTransparentBackground(!getPost().getfeedId().equals("favorites_feed"));
			// create post data
	        DateUtil dateutil = new DateUtil(mActivity);
			// Seconds become milliseconds. The long literal keeps values such as 1,400,000,000 ×
			// 1000 from overflowing int, whose maximum is 2,147,483,647.
			String date = dateutil.dateBack(getPost().getPublicationDate() * 1000L);

			String source = getPost().getSourceTitle();


			String title = getPost().getTitle();
			String sourceIconUrl = getPost().getSourceIcon();

			if (mIsSocialPost) {
				PostCursor socialPost = getPost();
				sourceIconUrl = socialPost.getSourceIcon();
				source = getPost().getSourceTitle();
				mTvTitle.setVisibility(View.GONE);

			} else if (feed != null) {
				sourceIconUrl = feed.getIcon();
				if(feed.isStream()){
					source = getPost().getSourceTitle();
				} else {
					source = feed.getTitle();
				}

			}



			if(sourceIconUrl != null && sourceIconUrl.length() > 0){
				final String iconUrl;
				if(sourceIconUrl.startsWith("http://")){
					iconUrl = sourceIconUrl;
				} else {
					iconUrl = "http://img.feedreader.example/media/" + sourceIconUrl;
				}
				ImageLoader.getInstance().displayImage(iconUrl, mIvSourceIcon);
			}

			// create html content in native mode
			mSbHtml = new StringBuilder();
			// Page assembly order: header string, CSS link for the font size, image markup, then
			// the full text.
			mSbHtml.append(res.getString(R.string.str_html_wv_header));
			switch (mNewsFontSize) {
			case 1:
				mSbHtml.append(res.getString(R.string.str_css_link_local_font_normal));
				break;
			case 2:
				mSbHtml.append(res.getString(R.string.str_css_link_local_font_middle));
				break;
			case 3:
				mSbHtml.append(res.getString(R.string.str_css_link_local_font_big));
				break;
			}
			String imageUrl = "http://img.feedreader.example/media/" + getPost().getImageUrl();
			// Tablet and landscape layouts put the image inline, centred, only if the post has
			// one. Phones append the body-start string and, unless the post is social, fill its
			// REPLACE_IMG_URL placeholder with the image URL.
			if (AppUtil.isTabletLayout(activity) || AppUtil.isLandscapeLayout(activity)) {
				if (!TextUtils.isEmpty(getPost().getImageUrl())) {
					mSbHtml.append("<center><img src=\"" + imageUrl + "\"/></center>");
				}
			} else {
				mSbHtml.append(res.getString(R.string.str_css_body_start));
				if (!mIsSocialPost) {
					ParseUtil.varReplace(mSbHtml, REPLACE_IMG_URL, imageUrl);
				}
			}

			String fullText = getPost().getFullText();
			if (fullText != null && fullText.length() > 0) {
				mSbHtml.append(fullText);
			}


			// mSbHtml must be complete here. The bottom bar is re-chosen because mFeed is now
			// known.
			initWebView(activity, date, source, title, res, mIsSocialPost);
			logger.end("init views");
			initBottomActionBar();



		}
	}

	/**
	 * Configures the WebView and loads mSbHtml with the post link as base URL, so relative links
	 * and images resolve against the article. It then sets up the native image, title, go-web
	 * button and source row.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final FragmentActivity activity, final String date, final String source, final String title, final Resources res, final boolean isSocialCategory) {

		String link = getPost().getLink();
		WebSettings webViewSettings = mWvPost.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setLoadsImagesAutomatically(true);
		webViewSettings.setPluginState(WebSettings.PluginState.ON);
		webViewSettings.setAllowFileAccess(false);
		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWvPost.setLongClickable(true);
		mWvPost.setBackgroundColor(currentBgColor);
		mWvPost.setWebChromeClient(new WebChromeClient());
		mWvPost.setWebViewClient(new WebViewClient() {
            // Fires after the HTML renders. Like and comment controls are shown or hidden here,
            // and the first comment metadata load is delayed by 1000 ms so it starts after the
            // page is drawn.
            @Override
            public void onPageFinished(WebView view, String url) {
                hidePreloading();
				if (NewsFragment.this.getPost() == null) {
					return;
				}

				if(NewsFragment.this.getPost() != null && NewsFragment.this.getPost().isCanLike()){
					NewsFragment.this.btnLikeContainer.setVisibility(View.VISIBLE);
				}

				// Posts from the two feed ids named here, or in category -3, lose the like button,
				// the show-comments button and the comment settings. Posts that cannot take
				// comments lose only the comment controls.
				if (NewsFragment.this.getPost().getfeedId() != null && ("twitter".equals(NewsFragment.this.getPost().getfeedId())
					|| -3 == NewsFragment.this.getPost().getCategoryId()
					|| "facebook".equals(NewsFragment.this.getPost().getfeedId()))) {
					NewsFragment.this.btnLikeContainer.setVisibility(View.GONE);
					commentProcessor.changeBtnShowCommentsVisibility(View.INVISIBLE);
					commentsSettingsLayout.setVisibility(View.GONE);
				}else if (!NewsFragment.this.getPost().isCanPostComment()) {
					commentProcessor.changeBtnShowCommentsVisibility(View.INVISIBLE);
					commentsSettingsLayout.setVisibility(View.GONE);
				} else
					commentProcessor.changeBtnShowCommentsVisibility(View.VISIBLE);

				if (NewsFragment.this.getPost() != null && NewsFragment.this.getPost().isCanPostComment() &&
						-3 != NewsFragment.this.getPost().getCategoryId()) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							commentProcessor.loadMeta(false, commentProcessor.getCommentLoadInitListener());
						}
					}, 1000);
				}
				// Category -2 posts never get the favorites button made visible here.
				if (-2 !=
						NewsFragment.this.getPost().getCategoryId()) {
				mAddToFavorites.setVisibility(View.VISIBLE);
				}

            }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (LOAD_MORE_COMMENTS_URL.equals(url)) {
					commentProcessor.setLoadMoreComments(true);
				} else
					openFullViewActivity(url, null);

				return true;
			}
		});

		webViewSettings.setLightTouchEnabled(true);

		String fullText = mSbHtml.toString();
		// For this one feed id, markup such as "[id1|Name]" becomes an anchor with text Name whose
		// href ends in /id1. The non-greedy groups keep several brackets on one line apart.
		if (mFeed != null && "vk-oauth".equals(mFeed.getId())) {
			fullText = fullText.replaceAll("\\[(.+?)\\|(.+?)]", "<a href='http://m.vk.com/$1'>$2</a>");
		}
		mWvPost.loadDataWithBaseURL(link, fullText, "text/html", "utf-8", null);
		PostCursor post = getPost();
		if (post != null) {
			if (activity != null) {
				// setup post remainder
				if ((isPostHaveImage()) && !(AppUtil.isTabletLayout(activity)) && !AppUtil.isLandscapeLayout(activity)) {
					loadPostImage();
				} else {
					hidePostImageView();
				}
				if (!isSocialCategory) {
					mTvTitle.setVisibility(View.VISIBLE);
					mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize(activity));
					mTvTitle.setText(title);

					// The go-web button is hidden when the source title equals the fixed site
					// name, ignoring case.
					if ("Feedreader.example".equalsIgnoreCase(source)) {
						mBtnGoWeb.setVisibility(View.GONE);
					} else {
						mBtnGoWeb.setVisibility(View.VISIBLE);
					}
					mBtnGoWeb.setText(res.getString(R.string.str_show_go_web_prefix) + " " + source);
				} else {
					mBtnGoWeb.setText(R.string.str_show_go_web_text_social);
				}
				mTvSourceTitle.setText(source);
				mTvSourceDate.setText(date);
			}
			logger.end("init fragment");
		}
	}
	/**
	 * Base title size plus a 5 sp offset: type 2 adds the whole offset and type 3 adds 1.3 times
	 * it. For example, at a scale of 2 the offset is 10 px, and type 3 adds 13 px. It reads
	 * Settings again rather than mNewsFontSize.
	 */
	protected int getFontSize(Context context) {
		int scaleTitleSizeDefault = (int) res.getDimension(R.dimen.full_news_title_size);

		int scaleTextSizeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5,
				res.getDisplayMetrics());

		int newsFontSizeType = mSettings.getFontSize();
		switch (newsFontSizeType) {
		case 1:
			break;
		case 2:
			scaleTitleSizeDefault += scaleTextSizeOffset;
			break;
		case 3:
			scaleTitleSizeDefault += (int) (scaleTextSizeOffset * 1.3);
			break;
		}

		return scaleTitleSizeDefault;
	}
	/**
	 * Opens the post link with the source title as the page title, then logs the event.
	 */
	private OnClickListener mWebVersionFullClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = NewsFragment.this.getPost().getLink();
			openFullViewActivity(url, NewsFragment.this.getPost().getSourceTitle());
			Analytics.trackEvent(mActivity, "open_website", "Full news", "Open web site",
					getPost().getTitle(), Analytics.buildParamsForOpenWebsite(mActivity, getPost()));
		}
	};

	private void openFullViewActivity(String url, String title) {
		Intent intent = new Intent(mActivity, FullNewsWebViewActivity.class);
		intent.putExtra("paramFullUrl", url);
		intent.putExtra("paramFeedTitle", title);
		mActivity.startActivity(intent);
	}

	/**
	 * Shows nothing by itself: it sets the flag and wires the retry button, and update() must run
	 * for the offline state to appear. A retry calls the caller's listener, clears the flag and
	 * calls update() again.
	 */
	public void showOfflineDialog(final OnClickListener refreshButtonClickListener) {
		this.mShowBtn = true;
		mBtnAttemptConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshButtonClickListener.onClick(v);
				NewsFragment.this.mShowBtn = false;
				NewsFragment.this.update();
			}
		});
	}

	/**
	 * Sizes the image to half the display height and the padding header to that height minus
	 * PADDING_MINUS plus mHeaderSize. For example, a 1920 px display at density 3 with a 168 px
	 * header gives 960 − 192 + 168 = 936 px. Called from initWebView only in phone portrait.
	 */
	private void loadPostImage() {
		final int halfDisplayHeight = ViewUtil.getDisplayHeight(mActivity) / 2;

		if (AppUtil.isTabletLayout(mActivity) || AppUtil.isLandscapeLayout(mActivity)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, halfDisplayHeight);
			mIvPostImage.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, halfDisplayHeight);
			mIvPostImage.setLayoutParams(params);
		}
		final int paddingerHeight = halfDisplayHeight - ViewUtil.convertDpToPixel(mActivity, PADDING_MINUS) + mHeaderSize;
		setHeadPaddingerHeight(paddingerHeight);
		final int height = Math.round(mActivity.getResources().getDimension(R.dimen.fragment_news_default_image_size));
		// Non-social posts request the media URL as a query parameter, with the display width as w
		// and the default image size as h. Social posts use the raw image URL.
		String announceImageUrl = "http://img.feedreader.example?url=" + "http://img.feedreader.example/media/"
		+ getPost().getImageUrl() + "&w=" + Math.round(ViewUtil.getDisplayWidth(mActivity)) + "&h=" + height;

		DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(300))
				.showImageOnLoading(R.drawable.full_view_load_photo).build();

		String s;
		if (mIsSocialPost) {
			s = getPost().getImageUrl();
		} else {
			s = announceImageUrl;
		}
		
		ImageLoader.getInstance().displayImage(s, mIvPostImage, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mIvPostImage.setVisibility(View.GONE);
				setHeadPaddingerHeight(mHeaderSize);
			}

			@Override
			public void onLoadingComplete(String url, View imageView, Bitmap bitmap) {

				mIvPostImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mIvPostImage.setImgAlt(getPost().getImgAlt());
				// The padding header only becomes clickable once an image has actually loaded.
				mViewPaddingHeader.setOnClickListener(paddingViewHeaderClickListener);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}
	/**
	 * Needs AbsListView params because the view is a ListView header. The minimum height is set as
	 * well.
	 */
	private void setHeadPaddingerHeight(int paddingerHeight) {
		AbsListView.LayoutParams paddingerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, paddingerHeight);
		this.mViewPaddingHeader.setLayoutParams(paddingerParams);
		this.mViewPaddingHeader.setMinimumHeight(paddingerHeight);
	}

	OnClickListener paddingViewHeaderClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final InputMethodManager immImg = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hide the keyboard if it is open, otherwise open the full image
			if (immImg.isAcceptingText()) {
				commentProcessor.hideKeyboard();
			} else {
				Intent intent = new Intent(mActivity, FullImageViewActivity.class);

				String imageUrl = "";
				// Category -2 uses the raw URL. Others get the media host prefix, matching
				// loadPostImage.
				if (NewsFragment.this.getPost().getCategoryId() == -2) {
					imageUrl = NewsFragment.this.getPost().getImageUrl();
				} else {
					imageUrl = "http://img.feedreader.example/media/" + NewsFragment.this.getPost().getImageUrl();
				}
				intent.putExtra("image_url", imageUrl);
				mActivity.startActivity(intent);
			}
		}

	};

	private boolean isPostHaveImage() {
		boolean have = false;
		String imageUrl = getPost().getImageUrl();
		if (imageUrl != null && imageUrl.length() != 0) {
			have = true;
		}
		return have;
	}
	/**
	 * The minimum height keeps the content area at roughly full post height while the spinner
	 * shows.
	 */
	private void showPreloading() {
		mLayoutContent.setMinimumHeight(mPostHeight);
		mProgress.setVisibility(View.VISIBLE);
	}
	private void hidePreloading() {
		mProgress.setVisibility(View.GONE);
	}
	/**
	 * Leaves the title alone for social posts, whose title initViews already hides.
	 */
	private void hidePostViews() {
		mLayoutContent.setVisibility(View.GONE);
		if (!mIsSocialPost) {
			mTvTitle.setVisibility(View.GONE);
		}
		mViewLineSourceHeader.setVisibility(View.GONE);
		mViewLineSourceFooter.setVisibility(View.GONE);
		mViewLineCommentMoreHeader.setVisibility(View.GONE);
       fragmenCommentsTitle.setVisibility(View.GONE);
		mIvSourceIcon.setVisibility(View.GONE);
		mTvSourceTitle.setVisibility(View.GONE);
		mTvSourceDate.setVisibility(View.GONE);
		mWvPost.setVisibility(View.INVISIBLE);
		mBtnGoWeb.setVisibility(View.GONE);
	}

	/**
	 * Skipped once onDestroy has cleared mWvPost.
	 */
	private void showPostViews() {
		if (mWvPost != null) {
			mLayoutContent.setVisibility(View.VISIBLE);
			if (!mIsSocialPost) {
				mTvTitle.setVisibility(View.VISIBLE);
			}
			mViewLineSourceHeader.setVisibility(View.VISIBLE);
			mViewLineSourceFooter.setVisibility(View.VISIBLE);
			mIvSourceIcon.setVisibility(View.VISIBLE);
			mTvSourceTitle.setVisibility(View.VISIBLE);
			mTvSourceDate.setVisibility(View.VISIBLE);
			mWvPost.setVisibility(View.VISIBLE);
			mBtnGoWeb.setVisibility(View.VISIBLE);

		}
	}

	private void hidePostImageView() {
		mIvPostImage.setVisibility(View.GONE);
		setHeadPaddingerHeight(mHeaderSize);
	}
	/**
	 * Passed to UiLifecycleHelper in onCreateView. Opened and closed session states update the
	 * user's auth flag; other states change nothing.
	 */
	private Session.StatusCallback fbCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		User user =	User.getInstance(mActivity);
		if (state.isOpened()) {
			user.authWithFacebook(true);
		} else if (state.isClosed()) {
			user.authWithFacebook(false);
		}
	}

	public boolean isEndOfNews() {
        return this.mEndOfNews;
    }

    public void setEndOfNews(boolean endOfNews) {
        this.mEndOfNews = endOfNews;
    }

	/**
	 * Must be called before init, because initRaltevio reads the keys only during onCreateView.
	 */
	public void setAdsKeys(Ads.AdsKeys mAdsKeys) {
		this.mAdsKeys = mAdsKeys;
	}

	public void setPostFavoriteCalback(PostFavoriteCalback calback) {
        this.postFavoriteCalback = calback;
    }

	/**
	 * The callback fires on the first scroll-state change and is then cleared.
	 */
	public void setAnalyticCallback(PostReadedCalback calback){
		this.postReadedCalback = calback;
	}
    /**
     * Disabling switches the bar to the follow checkbox; enabling only ticks the box. The listener
     * is detached around setChecked so this change does not send the operation again or call back
     * into the activity.
     */
    public void changeFollowCheckbox(boolean enable) {
        if(!enable){
            followLayout.setVisibility(View.VISIBLE);
            mLikesLayout.setVisibility(View.GONE);
            mCommentLayout.setVisibility(View.GONE);
            removeGlobalLayoutListener();
        }
        followCheckBox.setOnCheckedChangeListener(null);
        this.followCheckBox.setChecked(enable);
        this.followCheckBox.setOnCheckedChangeListener(followCheckboxlistener);
    }

    /**
     * Receives the post id after a favorite toggle has been written.
     */
    public interface PostFavoriteCalback {
        public void onPostFavorite(String id);
    }
	public interface PostReadedCalback {
        public void onPostReaded();
    }
	/**
	 * Pauses the WebView through a reflective lookup and then directly. Errors from the reflective
	 * lookup and call are ignored.
	 */
	public void onPause() {
		try {
			final Class<?> webViewClass = Class.forName("android.webkit.WebView");
			final Method method = webViewClass.getMethod("onPause", (Class[]) null);
			method.invoke(this.mWvPost, (Object[]) null);
			mWvPost.onPause();
		} catch (ClassNotFoundException e) {
			// do nothing
		} catch (NoSuchMethodException e) {
			// do nothing
		} catch (InvocationTargetException e) {
			// do nothing
		} catch (IllegalAccessException e) {
			// do nothing
		}
    }

	public void onResume() {

	}

    /**
     * After this, mWvPost is null and showPostViews skips its work.
     */
    public void onDestroy() {
    	if (mWvPost != null) {
    		mWvPost.destroy();
    	}
		mWvPost = null;
    }

    /**
     * Placeholder in the body-start string that initViews replaces with the image URL on phone
     * portrait layouts.
     */
    private static final String REPLACE_IMG_URL = "%%REPLACE_IMG_URL%%";

	/**
	 * Moves the shared cursor to this fragment's row on each call, so every read sees that row
	 * wherever the cursor was left.
	 */
	public PostCursor getPost() {
		if (mPost != null) {
			mPost.moveToPosition(mPosition);
		}
		return mPost;
	}

	/**
	 * Positions with the current mPosition, so the position has to be set first, as setData does.
	 */
	public void setPost(PostCursor post) {
		if (post != null) {
			post.moveToPosition(mPosition);
		}
		mPost = post;
	}

	/**
	 * Delegates to CommentsProcessor, which owns the comment list and its controls.
	 */
	public void changeCommentsLayoutVisibility(boolean isVisible) {
		commentProcessor.changeCommentsLayoutVisibility(isVisible);
	}

	public void commentDelete(String commentId) {
		commentProcessor.commentDelete(commentId);
	}

	public void commentEdit(String commentId) {
		commentProcessor.commentEdit(commentId);
	}
}
