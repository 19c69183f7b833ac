/*
 * Backs a list that edits which feeds of one category are selected: selected (enabled) feeds come
 * first, then unselected ones, and each section gets a header row only when it is not empty. Data
 * arrives through a local broadcast filtered by TAG. update() asks CategoryManager for operation
 * 5, and the reply carrying "FEEDS" rebuilds both lists. An add or remove click marks the row as
 * loading and sends operation 7. The reply marks it removed, or resets it on error, and getView
 * then collapses the row, moves the item to the other list and plays an appear animation there.
 * The owner must call onDestroy to unregister the receiver.
 */
package ru.dormelor.bestru.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anews.com.R;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.social.twitter.TwitterActivity;
import ru.dormelor.bestru.social.twitter.TwitterManager;
import ru.dormelor.bestru.social.vkontakte.VkontakteActivity;
import ru.dormelor.bestru.ui.AnouncesActivity;
import ru.dormelor.bestru.utill.DBProvider;
import ru.dormelor.bestru.utill.FacebookUtil;

/**
 * Adapter positions map onto the two lists with header offsets; with 2 enabled and 3 disabled
 * feeds, position 0 is the selected header, 1–2 are enabled, 3 is the other header and 4–6 are
 * disabled.
 */
public class MergeFeedsAdapter extends BaseAdapter implements IMergeAdapter, Constants
{
	private static final String TAG = MergeFeedsAdapter.class.getSimpleName();

	/**
	 * The four view types returned by getItemViewType; getViewTypeCount reports 4 to match them.
	 */
	private static final int SECTION_HEADER_OTHER = 0;
	private static final int SECTION_HEADER_SELECTED = 1;
	private static final int SECTION_ENABLED = 2;
	private static final int SECTION_DISABLED = 3;

	private Session.StatusCallback mFbCallback;
	@SuppressWarnings("FieldCanBeLocal")
	private BroadcastReceiver mReceiver;
	/**
	 * Both lists are cleared and refilled by setFeeds, and getView animation callbacks move Item
	 * objects between them.
	 */
	final List<Item> mEnabledList;
	final List<Item> mDisabledList;
	/**
	 * isChanged records that the selection or order was edited; isClean latches so that operation
	 * 10 is sent at most once per adapter.
	 */
	private boolean isChanged;
	private boolean isClean;
	
	/**
	 * True while an add or remove is in flight or animating; both click listeners ignore taps
	 * while it is set, so only one row changes at a time.
	 */
	private boolean isAnimation;
	
	/**
	 * Count of enabled feeds supplied by the caller; on pre-11 devices it caps adding at 40 and is
	 * decremented when a feed is confirmed disabled.
	 */
	volatile int mCountEnabled;
	
	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	private User mUser;
	private DisplayImageOptions mImageLoadOptions;
	private ICategoryElement mCategory;
	
	//for social network section
	private Map<String, Integer> mSocialFeedPos;
	/**
	 * Target row height in pixels for the grow animation in showAnim, read once from a dimension
	 * resource.
	 */
	private int needHeight;
	/**
	 * Set when SDK_INT is below 11; only then does the 40-feed limit apply.
	 */
	protected boolean mIsOldAndroid;

	/**
	 * Data Item
	 */
	private class Item
	{
		/**
		 * State of a row: LOADING while the operation-7 request is pending, REMOVED after success
		 * until the collapse finishes, ADDED after the item has moved until the appear animation
		 * ends, NORMAL otherwise.
		 */
		public static final int ITEM_STATE_ADDED = 1;
		public static final int ITEM_STATE_NORMAL = 0;
		public static final int ITEM_STATE_REMOVED = 2;
		public static final int ITEM_STATE_LOADING = 3;
		
		FeedElement feed;
		int state = ITEM_STATE_NORMAL;
	}

	public MergeFeedsAdapter(Context context, ICategoryElement category, int countEnabled)
	{
		mEnabledList = new ArrayList<Item>();
		mDisabledList = new ArrayList<Item>();
		
		isChanged = false;
		isClean = false;
		isAnimation = false;

		// Handles replies for this adapter: operation 7 confirms or rejects a single
		// enable/disable, and operation 5 delivers the full feed list of the category.
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A missing extra gives -1, which matches neither case and is ignored.
				int operation = intent.getIntExtra("INTENT_OPERATION", -1);
				switch (operation)
				{
					case 7:
					{
						FeedElement feed = (FeedElement)intent.getSerializableExtra("FEED");
						Item item = null;
						// The returned feed is matched with equals against the disabled list
						// first, then the enabled list; the first match wins.
						for (int i=0, size=mDisabledList.size(); item == null && i<size; i++)
							if (mDisabledList.get(i).feed.equals(feed))
								item = mDisabledList.get(i);
						if (item == null)
						{
							for (int i=0, size=mEnabledList.size(); item == null && i<size; i++)
								if (mEnabledList.get(i).feed.equals(feed))
									item = mEnabledList.get(i);
						}
						if (item != null)
						{
							// Replaces the stored feed with the returned copy, so later reads see
							// its enabled flag.
							item.feed = feed;
							AnouncesActivity.isChanged = true;
							
							// A missing IS_ERROR extra counts as an error, which clears
							// isAnimation and puts the row back to NORMAL so it can be tapped
							// again.
							boolean isError = intent.getBooleanExtra("IS_ERROR", true);
							if (isError)
							{
								isAnimation = false;
								item.state = Item.ITEM_STATE_NORMAL;
								Toast.makeText(mContext, item.feed.mEnabled.isEnabled()?
										R.string.can_t_unselected_feed:R.string.can_t_selected_feed, Toast.LENGTH_SHORT).show();
							}
							else
							{
								// REMOVED makes the next getView run hideAnim, which moves the
								// item to the opposite list.
								item.state = Item.ITEM_STATE_REMOVED;
								if(!item.feed.getEnabled().isEnabled()){
									--mCountEnabled;
								}else{
									++mCountEnabled;
								}
							}
							notifyDataSetChanged();
						}
						break;
					}
					case 5:
					{
						// Feeds are split by their enabled flag, then each part is sorted by
						// position.
						final List<FeedElement> feeds = (List<FeedElement>)intent.getSerializableExtra("FEEDS");
						final int size = feeds.size();

						final List<FeedElement> enabledList = new ArrayList<FeedElement>();
						final List<FeedElement> disabledList = new ArrayList<FeedElement>();
						for (int i=0; i<size; i++)
						{
							FeedElement feed = feeds.get(i);
							if (feed.getEnabled().isEnabled())
								enabledList.add(feed);
							else
								disabledList.add(feed);
						}
						
						sortFeedsByPos(enabledList);
						sortFeedsByPos(disabledList);
						
						// Sorts by position again, now with null entries placed last.
						Collections.sort(enabledList, new Comparator<FeedElement>()
		                {
		                    public int compare(FeedElement f1, FeedElement f2)
		                    {
		                    	if (f1 == null && f2 == null)
		                            return 0;
		                        if (f1 == null)
		                            return 1;
		                        if (f2 == null)
		                            return -1;
		                        return f1.getPosition() > f2.getPosition()?1:(f1.getPosition() < f2.getPosition()?-1:0);
		                    }
		                });
						
						// Disabled feeds are ordered by follower count, highest first, with ties
						// broken by ascending position; for example, counts 50, 200, 50 at
						// positions 3, 1, 0 give the order 200, then 50@0, then 50@3.
						Collections.sort(disabledList, new Comparator<FeedElement>()
		                {
		                    public int compare(FeedElement f1, FeedElement f2)
		                    {
		                    	if (f1 == null && f2 == null)
		                            return 0;
		                        if (f1 == null)
		                            return 1;
		                        if (f2 == null)
		                            return -1;
		                        return f1.getFollowerCount() > f2.getFollowerCount()?-1:(f1.getFollowerCount() < f2.getFollowerCount()?1:
		                        	f1.getPosition() > f2.getPosition()?1:(f1.getPosition() < f2.getPosition()?-1:0));
		                    }
		                });
						
						// setFeeds then renumbers the disabled feeds 0..n-1 in this order.
						setFeeds(enabledList, disabledList);
						notifyDataSetChanged();
						break;
					}
				}
			}
		};
		
		// Registered for the action string TAG, the same string passed to
		// CategoryManager.sendOperation as the reply target.
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, new IntentFilter(TAG));

		mContext = context;
		mCountEnabled = countEnabled;
		
		mLayoutInflater = LayoutInflater.from(mContext);
		mUser = User.getInstance(mContext);
		mImageLoadOptions = new DisplayImageOptions.Builder()
			.displayer(new SimpleBitmapDisplayer())
			.resetViewBeforeLoading()
			.cacheOnDisc().cacheInMemory()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
		mCategory = category;
		// mSocialFeedPos exists only for the socials category; every other use is under the same
		// type check.
		if ("type_socials".equals(mCategory.getType()))
			mSocialFeedPos = new HashMap<String, Integer>();
		mIsOldAndroid = Build.VERSION.SDK_INT < 11?true:false;
		needHeight = (int)mContext.getResources().getDimension(R.dimen.list_item_feed_height); 
	}

	/**
	 * Must be called with a context sharing the same LocalBroadcastManager, or the receiver stays
	 * registered.
	 */
	public void onDestroy(Context context)
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
	}

	/**
	 * Asynchronous; the list refreshes only when the operation-5 reply reaches mReceiver.
	 */
	public void update()
	{
		Intent data = new Intent(TAG);
		data.putExtra("CATEGORY_KEY", mCategory.getKey());
		data.putExtra("PARAM_CATEGORY_TYPE", mCategory.getType());
		CategoryManager.sendOperation(mContext, 5, TAG, data);
	}

	/**
	 * Wraps each feed in a fresh NORMAL Item. Any pending LOADING, REMOVED or ADDED state from the
	 * previous lists is dropped.
	 */
	void setFeeds(List<FeedElement> enabledList, List<FeedElement> disabledList)
	{
		mEnabledList.clear();
		mDisabledList.clear();

		for (int i=0, size=enabledList.size(); i<size; i++)
		{
			FeedElement feed = enabledList.get(i);
			Item item = new Item();
			item.feed = feed;
			item.state = Item.ITEM_STATE_NORMAL;
			mEnabledList.add(item);
		}

		for (int i=0, size=disabledList.size(); i<size; i++)
		{
			FeedElement feed = disabledList.get(i);
			Item item = new Item();
			item.feed = feed;
			// Disabled feeds are given positions 0..n-1 in their current list order; enabled feeds
			// keep their stored positions.
			item.feed.setPosition(i);
			item.state = Item.ITEM_STATE_NORMAL;
			mDisabledList.add(item);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount()
	{
		return 4;
	}
	private final View.OnClickListener mEnableClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Ignores the tap while another row is still changing.
			if(isAnimation)
				return;
			// With 40 or more enabled feeds on an old Android version, a warning is shown and
			// nothing changes.
			if(mIsOldAndroid&&mCountEnabled>=40){
				Toast.makeText(mContext, mContext.getString(R.string.wrn_msg_limit_of_feed, 40), Toast.LENGTH_LONG).show();
			}else{
				FeedHolder holder = (FeedHolder)v.getTag();
				if (holder != null)
				{
					final Item item = holder.item;
					item.state = Item.ITEM_STATE_LOADING;
					// Social feeds need sign-in first, so initSocialAuth runs instead of
					// enableItem and isAnimation stays false for now.
					if ("type_socials".equals(mCategory.getType()))
						initSocialAuth(item.feed.getKey());
					else{
						isAnimation = true;
						enableItem(item);
					}
				}
			}
		}
	};
	
	public boolean isChanged()
	{
		return isChanged;
	}

	/**
	 * Only the first true value sends operation 10; later calls just store the flag.
	 */
	public void setIsChanged(boolean value)
	{
		isChanged = value;
		if(isChanged&&!isClean){
			isClean = true;
			CategoryManager.sendOperation(mContext, 10, null, null);
		}
	}

	private final View.OnClickListener mDisableClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			// Social feeds are logged out by key before the disable request is sent.
			if(isAnimation)
				return;
			FeedHolder holder = (FeedHolder)v.getTag();
			if (holder != null)
			{
				final Item item = holder.item;
				item.state = Item.ITEM_STATE_LOADING;
				if ("type_socials".equals(mCategory.getType()))
					mUser.logout(item.feed.getKey());
				isAnimation = true;
				disableItem(item);
			}
		}
	};
	
	/**
	 * Holder
	 */
	static class HeaderHolder
	{
		TextView tvTitle;
	}

	/**
	 * Holder
	 */
	static class FeedHolder
	{
		TextView tvTitle;
		TextView tvDescription;
		/**
		 * Adapter position this row was bound at.
		 */
		int position;
		ImageView btnRemove;
		ImageView btnAdd;
		ImageView ivIcon;
		LinearLayout llayout;
		RelativeLayout layout;
		/**
		 * Item shown in this row; click listeners read it through the button's tag.
		 */
		Item item;
	}
	
	public void setFbCallback(Session.StatusCallback callback)
	{
		mFbCallback = callback;
	}
	
	/**
	 * Facebook opens a session with mFbCallback, Twitter enables the feed at once if login
	 * succeeds or else starts TwitterActivity for result 5, and VKontakte always starts
	 * VkontakteActivity for result 6. mContext must be an Activity.
	 */
	private void initSocialAuth(String feedKey)
	{
		if ("facebook".equals(feedKey))
		{
			List<String> permissions = FacebookUtil.getPermissions();
			Session.openActiveSession((Activity)mContext, true, mFbCallback, permissions);
		}
		else if ("twitter".equals(feedKey))
		{
			TwitterManager managerTwitter = new TwitterManager();
			boolean logined = managerTwitter.login((Activity)mContext);
			if (!logined)
			{
				Intent intent = new Intent(mContext, TwitterActivity.class);
				((Activity)mContext).startActivityForResult(intent, 5);
			}
			else
				enableSocialFeed(feedKey);
		}
		else if ("vkontakte".equals(feedKey))
		{
			Intent intent = new Intent(mContext, VkontakteActivity.class);
			((Activity)mContext).startActivityForResult(intent, 6);
		}
	}
	
	/**
	 * Two-stage removal: movedView plays remove_animation and keeps its final frame, then
	 * rootView's height shrinks over 250 ms, and callback runs when the shrink ends.
	 */
	private void hideAnim(final View rootView, final View movedView, final Runnable callback){

		Animation removeAnim = AnimationUtils.loadAnimation(mContext, R.anim.remove_animation);
		removeAnim.setFillEnabled(true);
		removeAnim.setFillAfter(true); 
		removeAnim.setAnimationListener(new Animation.AnimationListener(){

			@Override public void onAnimationStart(Animation animation) {}
			
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override public void onAnimationEnd(Animation animation) {
				
				Animation.AnimationListener al = new Animation.AnimationListener(){
					
					public void onAnimationEnd(Animation animation){
						callback.run();
					}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override public void onAnimationStart(Animation animation) {}
				};
				// Height is measured when the first stage ends, so the collapse starts from the
				// row's current height.
				final int initialHeight = rootView.getMeasuredHeight(); 
				Animation collapseAnim = new Animation()  
				{  
				@Override  
				protected void applyTransformation(float interpolatedTime, Transformation t)   
				{    
				super.applyTransformation(interpolatedTime, t);  
				// For t < 1 the height is initialHeight·(1−t); for example 120 px at t = 0.5 gives
				// 60 px. The final frame is skipped and callback takes over.
				if (!(interpolatedTime >= 1))   
				{  
				 rootView.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);  
				 rootView.requestLayout();  
				}  
				}  

				@Override  
				public boolean willChangeBounds()   
				{  
				return true;  
				}  
				
				};

				collapseAnim.setAnimationListener(al); 
				collapseAnim.setDuration(250);  
				rootView.startAnimation(collapseAnim);  
			}
			
		});
		
		movedView.startAnimation(removeAnim);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount()
	{
		// One extra row for each non-empty section header; for example, 2 enabled and 0 disabled
		// gives 3, and two empty lists give 0.
		int count = mEnabledList.size();
		if (count > 0)
			count++;
		if (mDisabledList.size() > 0)
			count += 1 + mDisabledList.size();
		return count>0?count:0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Item getItem(int position)
	{
		// Must only be called for feed rows; header positions map to a neighbouring index or out
		// of range.
		Item item = null;
		final int enabledSize = mEnabledList.size();
		if (enabledSize > 0)
			position--;
		// Positions past the enabled rows also skip the other header; for example, with 2 enabled,
		// position 4 becomes 3 and then disabled index 3−1−2 = 0.
		if (position >= enabledSize)
			item = mDisabledList.get(position - 1 - enabledSize);
		else
			item = mEnabledList.get(position);
		return item;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	private int getSocialFeedPosition(String feedKey)
	{
		// Uses the position recorded by the last getView of that feed's row, so the row must have
		// been bound before.
		return mSocialFeedPos.get(feedKey);
	}
	
	/**
	 * Used after social sign-in to finish enabling the row that started it.
	 */
	public void enableSocialFeed(String feedKey)
	{
		Item item = getItem(getSocialFeedPosition(feedKey));
		enableItem(item);
	}
	
	public void disableSocialFeed(String feedKey)
	{
		Item item = getItem(getSocialFeedPosition(feedKey));
		disableItem(item);
	}
	
	/**
	 * The new position places the feed after the last enabled one. Enabled is set locally before
	 * the request, so the receiver reads the flag from the returned copy.
	 */
	private void enableItem(Item item)
	{
		item.state = Item.ITEM_STATE_LOADING;
		// For example, if the last enabled feed has position 7, the new position is 8; with no
		// enabled feeds it is 1.
		int newPos = getNewPosition();
		item.feed.setPosition(newPos);
		item.feed.setEnabled(FeedElement.Enabled.TRUE);
		setIsChanged(true);
		Intent data = new Intent();
		data.putExtra("FEED", item.feed);
		CategoryManager.sendOperation(mContext, 7, TAG, data);
		notifyDataSetChanged();
	}
	
	/**
	 * Same request as enableItem but without a new position; when the reply succeeds and the
	 * returned feed is disabled, mCountEnabled drops by one.
	 */
	private void disableItem(Item item)
	{
		item.state = Item.ITEM_STATE_LOADING;
		item.feed.setEnabled(FeedElement.Enabled.FALSE);
		setIsChanged(true);
		Intent data = new Intent();
		data.putExtra("FEED", item.feed);
		CategoryManager.sendOperation(mContext, 7, TAG, data);
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View view, ViewGroup parent)
	{
		switch (getItemViewType(position))
		{
			case SECTION_HEADER_OTHER:
			{
				// Header views are reused only when the recycled view carries a HeaderHolder; feed
				// rows are always inflated anew.
				if (view == null || !(view.getTag() instanceof HeaderHolder))
				{
					HeaderHolder holder = new HeaderHolder();
					view = mLayoutInflater.inflate(R.layout.list_row_edit_header_section, null);

					holder.tvTitle = (TextView)view.findViewById(R.id.list_row_edit_header_section_title);
					view.setTag(holder);
				}

				HeaderHolder holder = (HeaderHolder)view.getTag();
				holder.tvTitle.setText(R.string.str_select_sources);

				break;
			}
			case SECTION_HEADER_SELECTED:
			{
				if (view == null || !(view.getTag() instanceof HeaderHolder))
				{
					HeaderHolder holder = new HeaderHolder();
					view = mLayoutInflater.inflate(R.layout.list_row_edit_header_section, null);

					holder.tvTitle = (TextView)view.findViewById(R.id.list_row_edit_header_section_title);
					view.setTag(holder);
				}

				HeaderHolder holder = (HeaderHolder)view.getTag();
				holder.tvTitle.setText(R.string.str_selected_sources);

				break;
			}
			case SECTION_ENABLED:
			{
				// Enabled rows are inflated fresh each time and the holder is attached only to
				// btnRemove, so recycled feed views are never reused.
				FeedHolder holder = new FeedHolder();
				final Item itemEnabled = getItem(position);
				
				view = mLayoutInflater.inflate(R.layout.list_row_edit_catalog_feed_enabled, null);

				holder.llayout =  (LinearLayout)view.findViewById(R.id.list_row_edit_feed_enabled_linear);
				holder.layout = (RelativeLayout)view.findViewById(R.id.list_row_edit_feed_layout);
				holder.tvTitle = (TextView)view.findViewById(R.id.list_row_edit_category_simple_tv_title);
				holder.tvDescription = (TextView)view.findViewById(R.id.list_row_edit_category_simple_tv_description);
				holder.btnRemove = (ImageView)view.findViewById(R.id.list_row_edit_category_simple_btn_remove);

				holder.tvTitle.setText(itemEnabled.feed.getTitle());
				holder.tvDescription.setText(itemEnabled.feed.getDescription());
				holder.position = position;
				holder.item = itemEnabled;
				
				// Records key → position so enableSocialFeed/disableSocialFeed can find this row
				// later.
				if ("type_socials".equals(mCategory.getType()))
				{
					mSocialFeedPos.put(itemEnabled.feed.getKey(), position);
				}
				final ViewGroup animLayout = holder.layout;
				final ViewGroup lanimLayout = holder.llayout;
				// ADDED and NORMAL return early. REMOVED and LOADING fall through to the spinner
				// on the remove button.
				switch (itemEnabled.state)
				{
					case Item.ITEM_STATE_ADDED:
					{
						showAnim(needHeight, animLayout, lanimLayout, new Runnable() {
							
							@Override
							public void run() {
								// After the appear animation, the feed is placed after the current
								// last enabled feed.
								itemEnabled.state = Item.ITEM_STATE_NORMAL;
								int newPos = getNewPosition();
								itemEnabled.feed.setPosition(newPos);
								notifyDataSetChanged();								
							}
						});
						return view;
					}
					case Item.ITEM_STATE_REMOVED:
					{
						
						// Collapses this row; afterwards the item moves to the disabled list.
						hideAnim(view, holder.layout, new Runnable() {
							
							@Override
							public void run() {
								mEnabledList.remove(itemEnabled);
								itemEnabled.state = Item.ITEM_STATE_ADDED;
								// The item is inserted at the front and then sorted by default
								// position, so the final place depends only on getDefaultPosition,
								// with null feeds last.
								mDisabledList.add(0, itemEnabled);
								Collections.sort(mDisabledList, new Comparator<Item>()
				                {
				                    public int compare(Item f1, Item f2)
				                    {
				                    	if (f1.feed == null && f2.feed == null)
				                            return 0;
				                        if (f1.feed == null)
				                            return 1;
				                        if (f2.feed == null)
				                            return -1;
				                        return f1.feed.getDefaultPosition() > f2.feed.getDefaultPosition()?1:
				                        	(f1.feed.getDefaultPosition() < f2.feed.getDefaultPosition()?-1:0);
				                    }
				                });
								// Invalidated rather than changed, because both lists changed
								// size. isAnimation is cleared only here, once the move is
								// finished.
								notifyDataSetInvalidated();
								isAnimation = false;
							}
						});
						break;
					}
					case Item.ITEM_STATE_LOADING:
					{
						break;
					}
					default:
					{
						// Normal rows get the remove listener; the tag lets it find the Item.
						holder.btnRemove.setOnClickListener(mDisableClickListener);
						holder.btnRemove.setTag(holder);
						return view;
					}
				}
				
				// Replaces the button icon with the preloader drawable and starts it; the cast
				// requires preloader to be an AnimationDrawable.
				holder.btnRemove.setImageResource(R.drawable.preloader);
				AnimationDrawable loadingAnimation = (AnimationDrawable)holder.btnRemove.getDrawable();
				loadingAnimation.start();

				break;
			}
			case SECTION_DISABLED:
			{
				FeedHolder holder = new FeedHolder();
				final Item itemDisabled = getItem(position);
				
				// Unlike enabled rows, the holder is set as the row's own tag as well as the add
				// button's.
				view = mLayoutInflater.inflate(R.layout.list_row_edit_catalog_feed_disabled, null);
				
				holder.llayout =  (LinearLayout) view.findViewById(R.id.list_row_edit_feed_disabled_linear);
				holder.tvTitle = (TextView)view.findViewById(R.id.list_row_edit_category_simple_tv_title);
				holder.tvDescription = (TextView)view.findViewById(R.id.list_row_edit_category_simple_tv_description);
				holder.layout = (RelativeLayout) view.findViewById(R.id.list_row_edit_category_simple_rlay);
				holder.ivIcon = (ImageView) view.findViewById(R.id.list_row_edit_feed_source_icon);
				holder.btnAdd = (ImageView)view.findViewById(R.id.list_row_edit_category_simple_btn_add);
				view.setTag(holder);

				holder = (FeedHolder)view.getTag();
				holder.tvTitle.setText(itemDisabled.feed.getTitle());
				holder.tvDescription.setText(itemDisabled.feed.getDescription());
				holder.position = position;
				holder.btnAdd.setOnClickListener(mEnableClickListener);
				holder.item = itemDisabled;
				
				if ("type_socials".equals(mCategory.getType()))
				{
					final String feedKey = itemDisabled.feed.getKey();
					// Social rows get a fixed icon chosen by key; other feeds load their image URL
					// through ImageLoader.
					mSocialFeedPos.put(feedKey, position);
					if ("vkontakte".equals(feedKey))
						holder.ivIcon.setImageResource(R.drawable.vk_icon);
					else if ("facebook".equals(feedKey))
						holder.ivIcon.setImageResource(R.drawable.fb_icon);
					else if ("twitter".equals(feedKey))
						holder.ivIcon.setImageResource(R.drawable.tw_icon);
				}
				else
				{
					ImageLoader.getInstance().displayImage(itemDisabled.feed.getImgUrl(), holder.ivIcon, mImageLoadOptions);
				}
				holder.position = position;
				holder.layout.setOnClickListener(mLayoutClickListener);
				holder.btnAdd.setTag(holder);
				
				final ViewGroup animLayout = holder.layout;
				final ViewGroup lanimLayout = holder.llayout;
				
				// Same state handling as enabled rows, but a removed disabled feed moves to the
				// end of the enabled list.
				switch (itemDisabled.state)
				{
					case Item.ITEM_STATE_ADDED:
					{
						showAnim(needHeight, animLayout, lanimLayout, new Runnable() {
							
							@Override
							public void run() {
								itemDisabled.state = Item.ITEM_STATE_NORMAL;
								notifyDataSetChanged();									
							}
						});
						return view;
					}
					case Item.ITEM_STATE_REMOVED:
					{
						hideAnim(view, holder.layout, new Runnable() {
							
							@Override
							public void run() {
								mDisabledList.remove(itemDisabled);
								itemDisabled.state = Item.ITEM_STATE_ADDED;
								// The position is taken before the add, so it is one past the feed
								// that was last until now.
								int newPos = getNewPosition();
								itemDisabled.feed.setPosition(newPos);
								mEnabledList.add(mEnabledList.size(), itemDisabled);
								notifyDataSetChanged();
								isAnimation = false;
							}
						});
						break;
					}
					case Item.ITEM_STATE_LOADING:
					{
						break;
					}
					default:
					{
						holder.btnAdd.setOnClickListener(mEnableClickListener);
						holder.btnAdd.setTag(holder);
						return view;
					}
				}
				
				// LOADING and REMOVED rows show the spinner on the add button.
				holder.btnAdd.setImageResource(R.drawable.preloader);
				AnimationDrawable loadingAnimation = (AnimationDrawable)holder.btnAdd.getDrawable();
				loadingAnimation.start();
				
				break;
			}
		}
		
		
		return view;
	}
	
	private final View.OnClickListener mLayoutClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			FeedHolder rlayHolder = (FeedHolder)((ViewGroup)v.getParent()).getTag();
		}
	};
	
	private int getNewPosition(){
		// Returns one past the last enabled feed's stored position, or 1 if there are none.
		return mEnabledList.size() > 0? mEnabledList.get(mEnabledList.size() - 1).feed.getPosition() + 1: 1;
	}

	/**
	 * Grows lanimLayout from 1 dp to needHeight over 250 ms while animLayout is hidden. It then
	 * shows animLayout with appear_anim, fixes the final height and runs callback.
	 */
	private void showAnim(final int needHeight, final ViewGroup animLayout, final ViewGroup lanimLayout, final Runnable callback){
		animLayout.setVisibility(View.GONE);
		lanimLayout.setVisibility(View.VISIBLE);
		// Starts at 1 dp rather than 0.
		int oneDP = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
		        mContext.getResources().getDisplayMetrics());
		// The layout params are replaced with AbsListView.LayoutParams, so lanimLayout has to be
		// placed directly in the list.
		lanimLayout.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, oneDP));
		lanimLayout.getLayoutParams().height = oneDP;
		lanimLayout.requestLayout();
		Animation anim = new Animation()  
		{  
		@Override  
		protected void applyTransformation(float interpolatedTime, Transformation t)   
		{    
		super.applyTransformation(interpolatedTime, t);   
		if (interpolatedTime >= 1)   
		{  
			lanimLayout.getLayoutParams().height = needHeight;
			lanimLayout.requestLayout();
			
		} else   
		{  
			// Height grows linearly; for example, needHeight 96 px at t = 0.25 gives 24 px. The
			// last frame sets it exactly.
			lanimLayout.getLayoutParams().height = (int)(needHeight * interpolatedTime);
			lanimLayout.requestLayout();
		}  
		}  

		@Override  
		public boolean willChangeBounds()   
		{  
		   return true;  
		}  
		
		};
		
		Animation.AnimationListener al = new Animation.AnimationListener(){

			public void onAnimationEnd(Animation animation){
				// Content becomes visible only after the placeholder has reached full height.
				animLayout.setVisibility(View.VISIBLE);
				animLayout.clearAnimation();
				Animation appearAnimEnable = AnimationUtils.loadAnimation(mContext, R.anim.appear_anim);
				appearAnimEnable.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						lanimLayout.setVisibility(View.VISIBLE);
						// The exact height is set again at the end, after the appear animation.
						lanimLayout.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, needHeight));
						lanimLayout.requestLayout();
						callback.run();
					}
				});
				animLayout.startAnimation(appearAnimEnable);
				
			}

			@Override public void onAnimationRepeat(Animation animation) {}

			@Override public void onAnimationStart(Animation animation) {}
			
		};
		
		// Fill-before applies the 1 dp start frame before the animation begins.
		anim.setFillBefore(true);
		anim.setFillEnabled(true);
		anim.setAnimationListener(al); 
		anim.setDuration(250);  
		lanimLayout.startAnimation(anim);
	}

	/**
	 * Moves an enabled row to another enabled slot and rewrites every enabled feed's position in
	 * the content provider as 1..n in list order; it returns false if nothing moved.
	 */
	public boolean move(int fromPosition, int toPosition){
		// Both positions must be enabled rows, which also keeps them between 1 and the enabled
		// count.
		if(mEnabledList.size() == 0||fromPosition == toPosition||getItemViewType(toPosition)!=SECTION_ENABLED
				||getItemViewType(fromPosition)!=SECTION_ENABLED){
			return false;
		}
		// Adapter position minus 1 for the header gives the list index; for example, position 3 is
		// index 2.
		Item item = mEnabledList.remove(fromPosition - 1);
		mEnabledList.add(toPosition - 1, item);
		for(int i=0, size = mEnabledList.size();i<size;i++){
			Item enabledItem = mEnabledList.get(i);
			ContentValues updateValues = new ContentValues();
			updateValues.put("feedKey", enabledItem.feed.getKey());
			// Stored positions start at 1.
			enabledItem.feed.setPosition(i + 1);
			updateValues.put("position", i + 1);
			mContext.getContentResolver().update(DBProvider.CONTENT_URI_FEED, updateValues,
					String.format("%s = ?", "feedKey"), new String[] { updateValues.getAsString("feedKey") });
		}
		setIsChanged(true);
		return true;
	}
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		// Position 0 is the selected header only when enabled feeds exist, and otherwise the other
		// header.
		int type = SECTION_HEADER_OTHER;
		final int enabledSize = mEnabledList.size();
		if (position == 0)
		{
			if (enabledSize > 0)
				type = SECTION_HEADER_SELECTED;
		}
		else
		{
			// Subtracting the header and enabled rows gives 0 for the other header, a negative
			// number for enabled rows and a positive number for disabled rows; for example, with 2
			// enabled, position 3 → 0 → header.
			if (enabledSize > 0)
				position--;
			position -= enabledSize;
			if (position == 0)
				type = SECTION_HEADER_OTHER;
			else if (position < 0)
				type = SECTION_ENABLED;
			else
				type = SECTION_DISABLED;
		}
		return type;
	}

	/* (non-Javadoc)
	 * @see ru.dormelor.bestru.ui.adapter.IMergeAdapter#getStartAndEndMovedElement()
	 */
	@Override
	public int[] getStartAndEndMovedElement(){
		// {0, enabled count + 1}, the selected header and the other header, which bound the
		// draggable rows; with no enabled feeds it stays {0, 0}.
		int[] pos = new int[2];
		if(mEnabledList.size() != 0){
			pos[0] = 0;
			pos[1] = pos[0] + mEnabledList.size() + 1;
		}
		return pos;
	}
	
	public int getEnabledSize(){
		return mEnabledList.size();
	}
	
	/**
	 * Ascending by getPosition; equal positions keep their order because Collections.sort is
	 * stable.
	 */
	void sortFeedsByPos(List<FeedElement> feeds){
		Collections.sort(feeds, new Comparator<FeedElement>()
		{
			public int compare(FeedElement f1, FeedElement f2)
			{
				return f1.getPosition() > f2.getPosition()?1:(f1.getPosition() < f2.getPosition()?-1:0);
			}
		});
	}
	/**
	 * Orders the disabled items alphabetically by title using String.compareTo, which is
	 * case-sensitive.
	 */
	void sortDisableList(){
		Collections.sort(mDisabledList, new Comparator<Item>()
		{
			public int compare(Item f1, Item f2)
			{
				return f1.feed.getTitle().compareTo(f2.feed.getTitle());
			}
		});
	}
}
