/*
 * Shows a feed preview over a transparent window: title, description, icon, a pager of the feed's
 * announces, and a check box that subscribes or unsubscribes the feed. The feed and category come
 * from intent extras. initViews builds the views, and initViewPager loads posts on a worker thread
 * behind a preloader. onResume reloads the feed from the database and resyncs the box. Toggling
 * the box sends an operation to DataManagerService and pushes the feed into the pager adapter.
 */
package ru.dormelor.bestru.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.Feed.Enabled;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.ui.adapter.AnnouncePagerAdapter;
import ru.dormelor.bestru.ui.adapter.items.FeedItem;
import ru.dormelor.bestru.ui.view.OPPViewPager;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.ViewUtil;

public class PreviewActivity extends FragmentActivity {
	private static final String TAG = PreviewActivity.class.getSimpleName();

	private final static String PAGER_STATE = "pager_state";
	private final static String ANNOUNCES = "announces";

	private AnnouncePagerAdapter announcePagerAdapter;
	private Feed mFeed;
	private PostCursor mAnnounces;
	private OPPViewPager viewPager;

	private ImageView preloader;
	private AnimationDrawable loadingAnimation;

	private Category mCategory;

	private ImageView feedPreviewImage;

	private TextView titleTv;

	private TextView descTv;

	private CheckBox addButton;

	/**
	 * Writes Enabled.TRUE or FALSE into the shared mFeed and sends operation 7 with the feed and
	 * category to DataManagerService. It then gives the adapter the same feed so the pager
	 * redraws. initFeed detaches this listener while it sets the box, so only user taps reach
	 * here.
	 */
	private OnCheckedChangeListener addListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mFeed.setEnabled(isChecked ? Enabled.TRUE : Enabled.FALSE);

			Intent intent = new Intent();
			intent.putExtra("FEED", mFeed);
			intent.putExtra("CATEGORY", mCategory);
			DataManagerService.sendOperation(getBaseContext(), 7, TAG, intent);
			announcePagerAdapter.setFeedElement(mFeed);
			announcePagerAdapter.notifyDataSetChanged();
		}
	};
	private RelativeLayout contentView;
	private RelativeLayout bgLayout;

	AtomicBoolean isLoading = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is set before super.onCreate and the layout so that the screen behind shows through
		// around the preview.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		this.mCategory = (Category) getIntent().getExtras().getSerializable(
				"category");
		// initViews reads mFeed at once, so the "feed" extra is required.
		this.mFeed = (Feed) getIntent().getExtras().getSerializable("feed");

		initViews(savedInstanceState);

	}

	private void initViews(Bundle savedInstanceState) {
		this.preloader = (ImageView) findViewById(R.id.preloader);
		this.preloader.setBackgroundResource(R.drawable.preloader);
		
		this.bgLayout = (RelativeLayout) findViewById(R.id.bg_layout);
		this.changePreviewHeight();

		this.contentView = (RelativeLayout) findViewById(R.id.content_layout);
		this.titleTv = (TextView) findViewById(R.id.category_title_text_view);
		this.descTv = (TextView) findViewById(R.id.category_descr_text_view);
		this.feedPreviewImage = (ImageView) findViewById(R.id.category_image_view);
		this.addButton = (CheckBox) findViewById(R.id.category_check_box);
		this.addButton.setOnCheckedChangeListener(this.addListener);
		findViewById(R.id.bottom_devider).setVisibility(View.GONE);
		
		findViewById(R.id.background_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWithFadeOut();
			}
		});

		this.titleTv.setText(this.mFeed.getTitle());
		this.descTv.setText(this.mFeed.getDescription());

		String imgUrl = "http://img.portal.example/media/" + this.mFeed.getIcon();

		ImageLoader.getInstance().displayImage(imgUrl, this.feedPreviewImage);
		
		this.initViewPager();

		// This must follow initViewPager, since it uses both viewPager and announcePagerAdapter.
		this.processSaveState(savedInstanceState);
	}

	/**
	 * On tablet layouts only, sizes bgLayout to one announce cell plus its header: the display
	 * width divided by the column count, at a 1.5 width-to-height ratio. A 1200 px display with 3
	 * columns gives 1200 / 3 / 1.5 = 266 px, plus announce_elem_header_size.
	 */
	private void changePreviewHeight() {
		if(AppUtil.isTabletLayout(this)) {
			float mDisplayWidth = ViewUtil.getDisplayWidth(this);
			int columnCount = this.getResources().getInteger(R.integer.announce_column_count);
			ViewGroup.LayoutParams lp = bgLayout.getLayoutParams();
			lp.height = (int) (mDisplayWidth / columnCount / 1.5f) + (getResources().getDimensionPixelSize(R.dimen.announce_elem_header_size));
		}
	}

	/**
	 * Runs only on recreation. It reloads the announces into the pager, restores the page saved
	 * under PAGER_STATE and reveals the content at once. On a first start it does nothing.
	 */
	private void processSaveState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.announcePagerAdapter.setAnnounces(this.mFeed, this.viewPager, false);
			this.viewPager.setCurrentItem(savedInstanceState.getInt(PAGER_STATE));
			showContentwithAnimation();
		}
	}

	/**
	 * countVisiblePages is the column count plus two, and the offset step equals the column count.
	 * On tablets the pager height uses the same width / columns / 1.5 formula as
	 * changePreviewHeight, but without the header.
	 */
	private void initViewPager() {
		int countVisiblePages = this.getResources().getInteger(
				R.integer.announce_column_count) + 2;
		final float displayWidth = ViewUtil.getDisplayWidth(this);

		viewPager = (OPPViewPager) findViewById(R.id.view_announce_pager_pv);

		this.announcePagerAdapter = new AnnouncePagerAdapter(this, mCategory, mFeed, countVisiblePages, true);
		
		this.viewPager.setPageMargin(ViewUtil.convertDpToPixel(this, 2));

		final int columnCount = this.getResources().getInteger(R.integer.announce_column_count);
		this.viewPager.setOffscreenPageLimit(1);
		this.viewPager.setOffsetPageStep(columnCount);

		if (AppUtil.isTabletLayout(this)) {
			ViewGroup.LayoutParams lp = this.viewPager.getLayoutParams();
			lp.height = (int) (displayWidth / columnCount / 1.5f);
			this.viewPager.setLayoutParams(lp);
		}

		this.viewPager.setPageMargin((int) getResources().getDimension(
				R.dimen.page_margin));
		this.viewPager.setAdapter(this.announcePagerAdapter);
		this.announcePagerAdapter.setFeedElement(mFeed);
		final FeedItem item = new FeedItem(this, this.mCategory, this.mFeed);
		item.setPager(this.viewPager);
		item.setAdapter(this.announcePagerAdapter);
		this.announcePagerAdapter.initAdapter(item, false);

		showPreloader(true);
		// The Handler is created on the UI thread, so the posted runnable hides the preloader
		// there once the web load and the database reload have finished on the worker thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				item.loadPostsForFeedFromWeb(true);
				item.reloadFromDB();
				handler.post(new Runnable() {

					@Override
					public void run() {
						showPreloader(false);
					}
				});

			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(PAGER_STATE, this.viewPager.getCurrentItem());
		outState.putSerializable(ANNOUNCES, mAnnounces);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The AnimationDrawable is taken lazily from the background set in initViews. Hiding makes the
	 * pager visible, stops the animation if it was taken, and then slides the content in.
	 */
	private void showPreloader(boolean show) {
		if (show) {
			preloader.setVisibility(View.VISIBLE);
			if (this.loadingAnimation == null) {
				this.loadingAnimation = (AnimationDrawable) this.preloader
						.getBackground();
			}
			this.loadingAnimation.start();
		} else {
			viewPager.setVisibility(View.VISIBLE);
			if (this.loadingAnimation != null) {
				this.loadingAnimation.stop();
			}
			showContentwithAnimation();
		}
	}

	private void showContentwithAnimation() {
		this.preloader.setVisibility(View.GONE);
		// The animation moves from an x offset equal to the view's own width to 0, so the content
		// slides in from the right over 500 ms; fillAfter keeps it at the end position.
		TranslateAnimation anim = new TranslateAnimation(this.contentView.getWidth(), 0, 0, 0);
		anim.setDuration(500);
		anim.setFillAfter(true);
		this.contentView.setVisibility(View.VISIBLE);
		this.contentView.startAnimation(anim);
	}
	
	@Override
	protected void onResume() {
		// This runs on every resume, so a subscription changed elsewhere shows up in the check box
		// and the pager.
		updateFeedFromBd();
		super.onResume();
	}

	/**
	 * Replaces mFeed with its current database row. A category with id -5 matches sourceUrl
	 * against the feed's source link; any other category, or a null one, matches feedId. An empty
	 * result or the caught UnsupportedEncodingException keeps the old mFeed. initFeed runs either
	 * way.
	 */
	private void updateFeedFromBd() {
		if(this.mCategory!=null && this.mCategory.getId()==-5) {
			QueryBuilder queryBuilder = new QueryBuilder();
			try {
				queryBuilder.whereColumnEquals("sourceUrl", this.mFeed.getSourceLink());
				List<Feed> feedlist = Feed.getFeeds(this, queryBuilder);
				if(!feedlist.isEmpty()) {
					this.mFeed = feedlist.get(0);
				} 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			QueryBuilder queryBuilder = new QueryBuilder();
			queryBuilder.whereColumnEquals("feedId", this.mFeed.getId());
			List<Feed> feedlist = Feed.getFeeds(this, queryBuilder);
			if(!feedlist.isEmpty()) {
				this.mFeed = feedlist.get(0);
			} 
		} 
		this.initFeed();
	}
	
	private void initFeed() {
		if(this.mFeed!=null) {
			this.announcePagerAdapter.setFeedElement(this.mFeed);
			this.announcePagerAdapter.notifyDataSetChanged();
			
			// The listener is detached so that setChecked does not fire addListener and send an
			// operation. A null Enabled leaves the box unchecked.
			this.addButton.setOnCheckedChangeListener(null);
			Enabled enabled = this.mFeed.getEnabled();
			this.addButton.setChecked(enabled!=null && enabled.isEnabled());
			this.addButton.setOnCheckedChangeListener(this.addListener);
		}
	}

	@Override
	public void onBackPressed() {
		closeWithFadeOut();
	}

	/**
	 * Back and a tap on the background both end here; the fade transition is applied right after
	 * finish.
	 */
	private void closeWithFadeOut() {
		this.finish();
		this.overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
	}
}
