/*
 * Shows full news posts in a pager fragment, with a list fragment beside it on tablets, and hands
 * the reading position back to the caller on exit. onCreate picks where posts come from: saved
 * state, a widget bundle, ordinary extras with a feed and announce id, or a post id taken from the
 * intent URI, in which case the post is fetched over HTTP and placed first. Background tasks build
 * a PostCursor and pass it to initData, which fills both fragments. More posts are requested from
 * DataManagerService and answered through a one-shot local broadcast receiver, guarded by
 * isLoading. completeReading packs the feed, position and current post id into the result before
 * finishing.
 */
package ru.dormelor.bestru.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import anews.com.R;

import com.facebook.Session;
import com.shortcutBadger.ShortcutBadger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.SharedFeed;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.AnnounceLoader;
import ru.dormelor.bestru.loader.TopAnnounceLoader;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.adapter.CommentAdapter;
import ru.dormelor.bestru.ui.fragment.FullNewsFragment;
import ru.dormelor.bestru.ui.fragment.ListNewsFragment;
import ru.dormelor.bestru.ui.fragment.NewsFragment;
import ru.dormelor.bestru.utill.Ads;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class FullNewsActivity extends ActionBarActivity {

    /**
     * Extra key whose value is a Bundle holding "feed_key" and "post_id"; a "feed_key" of
     * "FEED_TOP" selects the top feed instead of a lookup by key.
     */
    public static final String EXTRA_WIDGET_FEED = "extra_widget_feed";
    /** Load 1 page from center */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;

    private L logger;

    private ListNewsFragment listnewsFragment;

    private FullNewsFragment fullnewsFragment;

    private boolean isTablet;

    /**
     * Id of the post to open first; also the fallback announce_id in the result when the pager has
     * no current post.
     */
    private String mFirstAnnounceId = null;
    private Feed mFeed;
    /**
     * Kept only so it survives a restart: it is read from extras or saved state, set through
     * setVkNeedCaptcha and written back in onSaveInstanceState.
     */
    private boolean mVkNeedCaptcha;
    private Settings mSettings;
    private Context mContext;
    /**
     * True from the moment a page request is sent until its broadcast reply arrives, so repeated
     * scroll events cannot start a second request.
     */
    private boolean isLoading = false;

    /**
     * Cursor holding the single post opened from a push; LoadPosts merges it in front of every new
     * page so that post stays at row 0.
     */
    private Cursor sharedCursor;
    private Handler uiHandler;

    /**
     * One-shot receiver for the reply to loadPosts. It unregisters itself first because each
     * request registers it again under a new action key. It also clears isLoading so paging can
     * resume, then either loads the cached posts or reports the error, and stops the spinner in
     * both cases.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isError = intent.getBooleanExtra("IS_ERROR", false);

            LocalBroadcastManager
                    .getInstance(FullNewsActivity.this)
                    .unregisterReceiver(mReceiver);

            isLoading = false;

            if (!isError) {
                new LoadPosts(context, intent).execute();
            } else {
                fullnewsFragment.errorLoading();
            }

            fullnewsFragment.stopLoading();
        }
    };

    /**
     * Maps a tap in the side list to the pager. The list's header rows are subtracted, so with one
     * header a tap at list position 3 opens pager item 2.
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Set request current pager item
            fullnewsFragment.setCurrentItem(position
                    - listnewsFragment.getHeaderViewsCount(), false);
        }
    };

    /**
     * Callback given to the pager fragment: scroll keeps the side list in step with the page
     * shown, and loadingNews asks the activity for more posts.
     */
    public interface PostListener {

        void scroll(int position);

        void loadingNews(boolean isPaging);

    }

    public PostListener postScrollListener = new PostListener() {

        @Override
        public void scroll(int position) {

            // The list fragment exists only on tablets, so phones ignore this call.
            if (listnewsFragment != null)
                listnewsFragment.scrollListToTop(position);

        }

        @Override
        public void loadingNews(boolean isPaging) {
            loadPosts(isPaging);
        }

    };

    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            // Asks for the next page once the last row is visible, for example first visible 10
            // plus 5 visible equals a total of 15. The non-zero check stops an empty list, where 0
            // + 0 == 0, from firing a request.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                loadPosts(true);
            }

        }
    };

    /**
     * Задает видимость комментариев в нашел и +-1 фрагментов
     *
     */
    public void hideCommentsNearlyFragments(boolean enable) {

        // Covers the current page and its two neighbours, for example pages 3, 4 and 5 when page 4
        // is shown. Positions with no fragment give null and are skipped.
        for (int i = (fullnewsFragment.getCurrentPosition() - 1); i <= fullnewsFragment.getCurrentPosition() + 1; i++) {
                NewsFragment f = fullnewsFragment.getFragmentbyPosition(i);
                if (f != null) {
                    f.changeCommentsLayoutVisibility(enable);
                }
        }
    }

    /**
     * Задает видимость чекбоксов подписки в нашел и +-1 фрагментов
     *
     */
    public void changeFollowCheckboxNearlyFragments(boolean enable) {

        // Same window of three pages as hideCommentsNearlyFragments, so neighbouring pages show
        // the same checkbox state when swiped in.
        for (int i = (fullnewsFragment.getCurrentPosition() - 1); i <= fullnewsFragment.getCurrentPosition() + 1; i++) {
            NewsFragment f = fullnewsFragment.getFragmentbyPosition(i);
            if (f != null) {
                f.changeFollowCheckbox(enable);
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        View viewItem = info.targetView;
        // The comment id comes from the holder stored in the long-pressed row's tag, and the
        // action goes to the fragment of the page currently shown.
        CommentAdapter.CommentHolder commentHolder = (CommentAdapter.CommentHolder)viewItem.getTag();
        String id = commentHolder.commentId;
    	NewsFragment f = fullnewsFragment.getFragmentbyPosition(fullnewsFragment.getCurrentPosition());
		if (f != null) {
			switch (item.getItemId()) {
				case R.id.item_menu_comment_edit:
	            	Analytics.trackEvent(this, null, "Full news actions", "Edit comment");
	            	f.commentEdit(id);
	            break;
				case R.id.item_menu_comment_delete:
		            Analytics.trackEvent(this, null, "Full news actions", "Delete comment");
		            f.commentDelete(id);
	            break;
			}
    	}
		return super.onContextItemSelected(item);
    }

    /**
     * The transparent background together with the overlay feature requested in onCreate lets the
     * content draw under the action bar.
     */
    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowHomeEnabled(true);

        bar.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));

        bar.setDisplayShowTitleEnabled(false);

        bar.setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("AppCompatMethod")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before super.onCreate and setContentView, otherwise
		// the overlay request is rejected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			supportRequestWindowFeature((int) Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		super.onCreate(savedInstanceState);

        this.mContext = this;
		this.logger = new L();
        this.mSettings = new Settings(this);

        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(mSettings.getFullNewsCurrentTheme());
        uiHandler = new Handler();

		isTablet = AppUtil.isTabletLayout(mContext);

        Analytics.openPage(mContext, "Full news");

        setContentView(R.layout.activity_fullnews_layout);
        initActionBar();

        Bundle extras = getIntent().getExtras();
		Uri data = getIntent().getData();
        String postId = null;
        if (data != null) {
			// Takes the post id from the second group of a link path, for example "/p/12345" or
			// "/news/post/678" gives "12345" or "678".
			final Pattern pattern = Pattern.compile("/(p|.+?\\/post)\\/(\\d+)");
            final Matcher matcher = pattern.matcher(data.toString());
			if (matcher.find()) {
				postId = matcher.group(2);
			}
		}

        // The pager fragment must be found before any loading starts, because every load path
        // calls into it.
        initPagerFragment();

        // Saved state takes priority over the intent, so a recreated activity reopens the post
        // that was last shown.
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (extras != null && extras.containsKey(EXTRA_WIDGET_FEED)) {
            final Bundle widgetData = extras.getBundle(EXTRA_WIDGET_FEED);
            final String feedKey = widgetData.getString("feed_key");
            mFirstAnnounceId = widgetData.getString("post_id");
            if(feedKey.equals("FEED_TOP")) {
				mFeed = Feed.getTopFeed(getBaseContext());
			} else {
				mFeed = Feed.getFeed(mContext, feedKey);
			}

			Analytics.trackEvent(this, "active_category","Full news",
					"Open news from widget", mFeed.getTitle(), Analytics.buildEmptyParams(mContext));

        } else if (extras != null) {

            mFirstAnnounceId = extras.getString("announce_id");
            mFeed = (Feed) extras.getSerializable("feed");
            mVkNeedCaptcha = extras.getBoolean("vkNeedCaptcha");

        }

		// The list fragment is set up only after mFeed is resolved, because initListFragment
		// passes mFeed to it.
		if (isTablet) {
            initListFragment();
        }

        // Extras with no feed, no widget bundle and no post id leave nothing to show, so the
        // activity falls back to the announces screen.
        if (extras != null && !extras.containsKey(EXTRA_WIDGET_FEED)
        		&& TextUtils.isEmpty(postId)
        		&& mFeed == null) {
            setResult(Activity.RESULT_CANCELED);
    		startActivity(new Intent(this, AnnouncesActivity.class));
    		finish();

        } else {
        	if (TextUtils.isEmpty(postId)) {
        		loadPostsData(0);
        	} else {
        		final String extraType = getIntent().getExtras()
        				.getString("extra_type");
        		final String extraInfo = getIntent().getExtras()
        				.getString("extra_additional_info");
        		final String type = extraType == null ? "" : extraType;
        		final String region = extraInfo == null ? "" : extraInfo;

        		try {
					Analytics.trackEvent(this, "active_category","Full news",
							"Open news from push", mFeed != null ?
							mFeed.getTitle() : "", Analytics.buildEmptyParams(mContext));
					// A "top" push opens the top feed behind the post only when the push region
					// equals the user's region; "stream" and "feed" pushes load that feed by
					// region; anything else loads the single post alone.
					if (type.equals("top")) {
						final User user = User.getInstance(getBaseContext());
						if (region.equals(user.getRegion())) {
							loadTopSharedEvent(postId);
						} else {
							loadCurPostData(postId);
						}
					} else if (type.equals("stream") ||
								type.equals("feed")) {
						loadStream(region, type, postId);
					} else {
						loadCurPostData(postId);
					}
				} catch (Exception e) {
        			Toast.makeText(getApplicationContext(), R.string.err_cant_download_news, Toast.LENGTH_LONG).show();
    				startActivity(new Intent(this, AnnouncesActivity.class));
    				finish();
    				return;
				}

        	}
        	setResult(Activity.RESULT_CANCELED);

			try {
				// Clears the launcher badge count; badge errors are ignored so they cannot stop
				// the screen from opening.
				ShortcutBadger.setBadge(getApplicationContext(), 0);
			} catch (Exception ignore) {
				// ignore
			}

		}
    }

    /**
     * Загрузка полной новости стрима или фида
     */
    private void loadStream(final String region, final String type, final String postId) {
    	fullnewsFragment.showProgress(true);

    	Feed feed = Feed.getFeed(getBaseContext(), region);
    	if (feed == null) {
			final boolean isStream = type.equals("stream");
    		feed = new Feed("default_region", -4,
    				region, isStream, "", "", Feed.Enabled.FALSE);
    	}
    	mFeed = feed;
    	Thread t  = new Thread(new Runnable() {
			@Override
			public void run() {
				final AnnounceLoader loader = new AnnounceLoader(getBaseContext(), mFeed);
				loader.load();
				new LoadCurPostAndBand().execute(postId, region);
			}
    	});
    	t.start();
    }

    /**
     * Загрузка полной новости ТОПа + ТОП в бэнд
     */
    private void loadTopSharedEvent(final String postId) {
    	fullnewsFragment.showProgress(true);

    	mFeed = Feed.getTopFeed(getBaseContext());
    	Thread t  = new Thread(new Runnable() {
			@Override
			public void run() {
				final TopAnnounceLoader loader = new TopAnnounceLoader(getBaseContext(), mFeed);
				loader.load();

				loadCurPostDataAndTop(postId);
			}
    	});
    	t.start();
    }

    /**
     * Загрузка полной новости и топа в бэнд
     */
    private void loadCurPostDataAndTop(final String postId) {
    	// "FEED_TOP" is passed as the feedId filter for the stored posts merged after the pushed
    	// one.
    	new LoadCurPostAndBand().execute(postId, "FEED_TOP");
    }

    private void initPagerFragment() {
        if (fullnewsFragment == null)
            fullnewsFragment = (FullNewsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fullnews_fragment);

        fullnewsFragment
                .setOnPostScrollListener(postScrollListener);

    }

    private void initListFragment() {
        listnewsFragment = (ListNewsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.listnews_fragment);

        // Scroll and click listeners connect the side list to paging and to the pager's current
        // item.
        listnewsFragment.setListScrollListener(listScrollListener);
        listnewsFragment
                .setListItemClickListener(listItemClickListener);

        // Relies on mFeed already being set in onCreate before this method runs.
        listnewsFragment.setFeed(mFeed);

        // Скрываем список, если планшет не в альбомной ориентации
        if (!AppUtil.isTabletAndLandscapeLayout(mContext)) {
            listnewsFragment.getView().setVisibility(View.GONE);
        }
    }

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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // completeReading sets the result and finishes; SINGLE_TOP reuses an announces
                // screen already on top of the stack instead of stacking a new one.
                completeReading();

                Intent announceActivity = new Intent(mContext,
                        AnnouncesActivity.class);

                announceActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(announceActivity);
                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests more posts from DataManagerService with operation code 9. The current time in
     * milliseconds serves as a unique broadcast action, so the receiver registered here only
     * matches the reply to this request. CACHED is added only when the pager has no posts yet, and
     * PRELOAD carries isPaging. Nothing is sent while a request is pending or before the pager
     * fragment exists.
     */
    public void loadPosts(boolean isPaging) {
        if(fullnewsFragment != null && !isLoading) {
            final String key = String.valueOf(System.currentTimeMillis());
            final Intent broadcast = new Intent(key);
            broadcast.putExtra("STOP_TIME", fullnewsFragment.getStopTime());
            if (mFeed != null) {
                broadcast.putExtra("FEED", mFeed);
            }
            if (fullnewsFragment.getPostList() != null && fullnewsFragment.getPostList().getCount() == 0) {
                broadcast.putExtra("CACHED", true);
            }
            broadcast.putExtra("PRELOAD", isPaging);

            isLoading = true;

                    LocalBroadcastManager
                            .getInstance(this)
                            .registerReceiver(mReceiver, new IntentFilter(key));
                    DataManagerService.sendOperation(this, 9, key,
                            broadcast);
        }
    }

    /**
     * The categoryId argument is not used; the task reads posts for mFeed.
     */
    private void loadPostsData(int categoryId) {

        new LoadPostDataTask().execute();

    }

    /**
     * The task's onPostExecute runs on the UI thread after this method returns, so initData
     * already sees the SharedFeed assigned here.
     */
    private void loadCurPostData(String postId) {
        new LoadCurPost().execute(postId);
        mFeed = new SharedFeed(getBaseContext(), null, null);
    }

    /**
     * Passes the cursor to the pager and, on a tablet in landscape, to the side list, which is
     * scrolled to the same row. If reading the ad keys throws a JSONException, a toast is shown
     * and null keys are passed on. IllegalStateException from the fragments is only logged.
     */
    public void initData(PostCursor cursorPost, int currentClickNews) {

        Ads.AdsKeys keys = null;

        try {
            keys = Ads.getInstance(this).getKeys(mFeed.getCategoryId());
        } catch (JSONException e) {
            Toast.makeText(mContext, "e: " + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        try {

            fullnewsFragment.setData(cursorPost, mFeed, currentClickNews, keys);

            // Заполнение листа
            if (isTablet && AppUtil.isLandscapeLayout(mContext)) {
                listnewsFragment.setData(cursorPost);
                listnewsFragment.scrollListToTop(currentClickNews);
            }

        } catch (IllegalStateException e) {

            L.e(e);
        }

    }

    /**
     * Builds the result read by the announces screen: the feed, whether the pager loaded more
     * posts, the pager position under the key "curPosititon", and the id of the post on screen.
     * When the pager has no current post, mFirstAnnounceId is used instead. With no pager fragment
     * the activity just finishes without a result.
     */
    public void completeReading(){

        if (null == fullnewsFragment) {
			finish();
		} else {

			Intent announcesResult = new Intent();

			announcesResult.putExtra("feedObject", mFeed);
			announcesResult.putExtra("wasLoad",
					fullnewsFragment.wasLoad());

			PostCursor post = fullnewsFragment.getCurrent();

			// Get viewed post position
			int curNewsPosition = fullnewsFragment.getCurrentPosition();
			announcesResult.putExtra("curPosititon", curNewsPosition);

			if (null != post && post.getCount() > 0) {
				announcesResult.putExtra("announce_id", post.getId());
			} else {
				announcesResult.putExtra("announce_id",
						mFirstAnnounceId);
			}

			setResult(RESULT_OK, announcesResult);
			finish();
		}
    }

    public void setVkNeedCaptcha(boolean needCaptcha) {

        mVkNeedCaptcha = needCaptcha;

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        completeReading();
        super.onBackPressed();
    }

    /**
     * Reads the posts of mFeed off the main thread, then finds the row of mFirstAnnounceId. For
     * rows A, B, C and a target of C the index is 2; if the id is absent, the counter ends equal
     * to the row count.
     */
    class LoadPostDataTask extends AsyncTask<Integer, Void, PostCursor> {

        @Override
        protected void onPostExecute(PostCursor cursorPost) {
            super.onPostExecute(cursorPost);
            int currentClickNews = 0;

            if (null != mFirstAnnounceId) {

                cursorPost.moveToFirst();

                while (!cursorPost.isAfterLast()) {

                    String id = cursorPost.getId();
                    if (id.equals(mFirstAnnounceId)) {
                        break;
                    }

                    currentClickNews++;
                    cursorPost.moveToNext();

                }

            }

            initData(cursorPost, currentClickNews);

        }

        @Override
        protected PostCursor doInBackground(Integer... categoryidin) {

            logger.start("start get feed");

            PostCursor cursorPost = PostCursor.getPostsWithHtml(mContext, mFeed);
            return cursorPost;

        }

    }

    /**
     * Reads back the keys written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {

        mFirstAnnounceId = savedInstanceState.getString("announce_id");
        mFeed = (Feed) savedInstanceState.getSerializable("feed");
        mVkNeedCaptcha = savedInstanceState.getBoolean("vkNeedCaptcha");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Nothing is saved while the feed has category -4, the value used for feeds and cursors
        // built from a pushed post, so such a screen is not restored from these keys.
        if (null != fullnewsFragment && -4 != mFeed.getCategoryId().intValue()) {
            PostCursor post = fullnewsFragment.getCurrent();
            if (null != post && post.getCount() > 0) {
                    outState.putSerializable("announce_id", post.getId());
                }

            outState.putSerializable("feed", mFeed);
            outState.putBoolean("vkNeedCaptcha", mVkNeedCaptcha);

        }

        // A pending load reply would otherwise arrive at an activity that is being stopped; errors
        // from unregistering are ignored.
        try {
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(mReceiver);
        } catch (Exception ignore) {
            // ignore
        }

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // send results for facebook
        Session session = Session.getActiveSession();
        // Forwards the result to the active Facebook session so its login and share flows can
        // finish.
        session.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Runs when the receiver gets a successful reply and reads the feed from the broadcast intent,
     * not from mFeed. An empty or null result leaves the pager unchanged.
     */
    private class LoadPosts extends AsyncTask<Void, Void, PostCursor> {

        private Intent intent;
        private Context context;

        private Feed feed;
        private Category category;

        public LoadPosts(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        protected void onPreExecute() {
            category = (Category) intent.getSerializableExtra("CATEGORY");
            feed = (Feed) intent.getSerializableExtra("FEED");
        }

        @Override
        protected PostCursor doInBackground(Void... params) {

            final PostCursor posts = PostCursor.getPostsWithHtml(context, feed);
            // After a push the shared post is put in front again, so row 0 keeps pointing at it
            // after paging.
            if (sharedCursor != null) {
                final Cursor[] cursors = { sharedCursor, posts };
                final MergeCursor cursor = new MergeCursor(cursors);
                return new PostCursor(cursor);
            } else {
            	return posts;
            }
        }

        @Override
        protected void onPostExecute(PostCursor news) {
            if (news != null && news.getCount() > 0) {

                fullnewsFragment.setPosts(news);
                if (AppUtil.isTabletAndLandscapeLayout(FullNewsActivity.this)) {
                    listnewsFragment.setData(news);
                }
            }
        }
    }

    class LoadCurPost extends AsyncTask<String, Void, PostCursor> {

    	@Override
    	protected PostCursor doInBackground(String... idArr) {

    		PostCursor posts;
    		HttpUtil http = new HttpUtil(getApplicationContext());
    		try {
    			final ResponseEntity<String> response = http.getRequest(
    					String.format("https://www.newsapp.example/api/v2/posts/%s/", idArr[0]));

    			final  PostBuilder postModel = new PostBuilder();
    			postModel.initFromJSONObj(new JSONObject(response.getBody()));

    			posts = PostCursor.queryPostCursor(getApplicationContext(),
    					postModel, -4, "feed_shared");
    		} catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}

    		return posts;
    	}


    	@Override
    	protected void onPostExecute(PostCursor posts) {
    		// A null or incorrect cursor shows an error and returns to the announces screen;
    		// otherwise the single post is shown at row 0.
    		if ((posts == null) || !posts.isCorrect(0L)) {
    			Toast.makeText(getApplicationContext(), R.string.err_cant_download_news, Toast.LENGTH_LONG).show();
				startActivity(new Intent(mContext, AnnouncesActivity.class));
				finish();
    		} else {
    			posts.moveToFirst();
    			initData(posts, 0);
    		}
    	}

    }

    private class LoadCurPostAndBand extends AsyncTask<String, Void, PostCursor> {

        @Override
        protected PostCursor doInBackground(String... params) {

            PostCursor posts;
            HttpUtil http = new HttpUtil(getApplicationContext());
            try {
                final ResponseEntity<String> response = http
                        .getRequest(String.format("https://www.newsapp.example/api/v2/posts/%s/", params[0]));

                final PostBuilder postModel = new PostBuilder();
                postModel.initFromJSONObj(new JSONObject(response.getBody()));
				// allow comment and like
				postModel.setCanLike(true).setCanPostComment(true);

                sharedCursor = PostCursor.queryPostCursor(getApplicationContext(),
                        postModel, -4, "feed_shared");

                QueryBuilder builder = new QueryBuilder();
				// Selects the feed's stored posts except the fetched one, one row per bestruid, in
				// ascending position, so the pushed post is not listed twice.
				builder = builder.AND()
						.whereColumnEquals("feedId", params[1]).AND()
						.whereColumnNotEquals("bestruid", postModel.getId())
						.groupBy("bestruid").orderBy("position").ASC();
				final Cursor cursorPosts = builder.query(getBaseContext(), DBProvider.CONTENT_URI_POST);
                // The fetched post goes first in the merged cursor, which is why initData is
                // called with row 0.
                final Cursor[] cursors = { sharedCursor, cursorPosts };
				final MergeCursor cursor = new MergeCursor(cursors);
				posts = new PostCursor(cursor);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return posts;
        }


        @Override
        protected void onPostExecute(PostCursor posts) {
            // On success the progress shown by loadStream or loadTopSharedEvent is hidden; on
            // failure the activity returns to the announces screen.
            if ((posts == null) || !posts.isCorrect(0L)) {
                Toast.makeText(getApplicationContext(), R.string.err_cant_download_news, Toast.LENGTH_LONG).show();
                startActivity(new Intent(mContext, AnnouncesActivity.class));
                finish();
            } else {
                posts.moveToFirst();
                initData(posts, 0);
				fullnewsFragment.showProgress(false);
            }
        }

    }

    /**
     * Refreshes both fragments after post data changes; the list is refreshed only on tablets,
     * where it exists.
     */
    public void notifyDataSetAll() {
        fullnewsFragment.notifyDataSetChanged();
        if (null != listnewsFragment) {
            listnewsFragment.notifyDataSetChanged();
        }
    }
    
}
