/*
 * Backs a pinned-section search list with two sections: feeds found in the local content provider
 * (mInnerList) and RSS feeds supplied from outside (mRssList), each shown under its own header
 * only when it has rows. The filter queries the feed table by a lowercased, transliterated title
 * and hands the rows to setItems on the UI thread. Tapping a row's button flips the feed's enabled
 * flag at once, marks the row as loading and sends a request through DataManagerService;
 * mReceiver, registered in the constructor, later clears the loading state or rolls the flip back.
 * After clearSearch sets isClear, incoming search results are dropped until setClear(false), and
 * onDestroy must run to unregister the receiver.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anews.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.exceptions.CategoryNotFoundException;
import ru.dormelor.bestru.ui.SearchActivity;
import ru.dormelor.bestru.ui.view.SearchPinnedSectionListView;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.FontUtils;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.TranslitUtil;

public class NewSearchAdapter extends BaseAdapter implements Filterable, View.OnClickListener,
		SearchPinnedSectionListView.PinnedSectionListAdapter
{
	/**
	 * Used both as the action the local receiver listens for and as the name passed to
	 * sendOperation with each request.
	 */
	private static final String BROADCAST_NAME = "SearchAdapter";
	/**
	 * The two header types are the pinned ones; all four values must stay below the count of 4
	 * returned by getViewTypeCount.
	 */
	private static final int TYPE_ANEWS_HEADER = 0;
	private static final int TYPE_RSS_HEADER = 1;
	private static final int TYPE_ANEWS_ITEM = 2;
	private static final int TYPE_RSS_ITEM = 3;

	private String mHeaderAnews;

	private String mHeaderRss;
	private Context mContext;

	/**
	 * First section. setItems replaces it with the caller's list object, so later clear() calls
	 * empty that same object.
	 */
	private List<InnerElement> mInnerList = new ArrayList<>();

	private List<InnerElement> mRssList = new ArrayList<>();

	private ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	private Filter mFilter;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);

	private SearchActivity.OnFeedChangedListener onChangeListener;

	public NewSearchAdapter(Context context)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();

		mHeaderAnews = mContext.getResources().getString(R.string.anews_header);
		mHeaderRss = mContext.getResources().getString(R.string.rss_header);

		// Must be paired with onDestroy, or the receiver stays registered with the broadcast
		// manager.
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, new IntentFilter(BROADCAST_NAME));
	}

	public void setItems(List<InnerElement> mItems)
	{
		// A null list is ignored, so the previous results stay on screen.
		if (mItems != null)
		{
			mInnerList = mItems;
			notifyDataSetChanged();
		}
	}

	/**
	 * Searches the first section, then the second, and resets only the first element whose feed
	 * equals the given one; items not found are left alone.
	 */
	private void setItemLoaded(Feed item)
	{
		if (mInnerList != null)
		{
			int len = mInnerList.size();
			for (int i = 0; i < len; i++)
			{
				if (mInnerList.get(i).feed != null && mInnerList.get(i).feed.equals(item))
				{
					mInnerList.get(i).state = InnerElement.ITEM_STATE_NORMAL;
					return;
				}
			}
		}

		if (mRssList != null)
		{
			int len = mRssList.size();
			for (int i = 0; i < len; i++)
			{
				if (mRssList.get(i).feed != null && mRssList.get(i).feed.equals(item))
				{
					mRssList.get(i).state = InnerElement.ITEM_STATE_NORMAL;
					return;
				}
			}
		}
	}

	/**
	 * Same search order as setItemLoaded; returns null when neither list holds an equal feed.
	 */
	private InnerElement findElement(Feed item)
	{
		for (InnerElement element : mInnerList)
		{
			if (element.feed != null && element.feed.equals(item))
			{
				return element;
			}
		}
		for (InnerElement element : mRssList)
		{
			if (element.feed != null && element.feed.equals(item))
			{
				return element;
			}
		}
		return null;
	}

	public void setOnChangeListener(SearchActivity.OnFeedChangedListener changedListener)
	{
		onChangeListener = changedListener;
	}

	@Override
	public void onClick(View v)
	{
		// The tag is the list position set in getView, and it is only set while the row is not
		// loading.
		int pos = (Integer) v.getTag();
		InnerElement element = getItem(pos);
		if (element.isEnabled())
		{
			disableItem(pos);
		}
		else
		{
			enableItem(pos);
		}

	}

	/**
	 * Offline, only a toast is shown. Online, the change is applied before any reply: enabled is
	 * set on the feed and its category, and the loading state makes getView show the preloader and
	 * remove the click listener until mReceiver answers.
	 */
	private void enableItem(int pos)
	{
		if (checkInternet())
		{
			InnerElement element = getItem(pos);
			element.setEnabled(true);
			element.state = InnerElement.ITEM_STATE_LOADING;

			// A feed without a category id is counted as an RSS check and given id -5, the same id
			// setFoundedRssFeeds uses for its category lookup.
			if (element.feed.getCategoryId() == null)
			{
				Analytics.trackEvent(mContext, "feed_selected", "Edit feeds", "Check rss", element.feed.getTitle(), Analytics.buildParamsForFeedSelected(mContext, element.feed));
				element.feed.setCategoryId(-5);
			}
			else
			{
				Analytics.trackEvent(mContext, "feed_selected", "Edit feeds", "Check feed", element.feed.getTitle(), Analytics.buildParamsForFeedSelected(mContext, element.feed));
			}

			 notifyDataSetChanged();


			// The request carries the feed and its category id; the reply comes back to mReceiver
			// as operation 7.
			Intent data = new Intent();
			data.putExtra("FEED", element.feed);
			data.putExtra("CATEGORY_KEY", element.feed.getCategoryId());
			DataManagerService.sendOperation(mContext, 7, BROADCAST_NAME, data);
		}
	}

	/**
	 * Same optimistic flow as enableItem, without the analytics event or any category id change.
	 */
	private void disableItem(int pos)
	{
		if (checkInternet())
		{
			InnerElement element = getItem(pos);
			element.setEnabled(false);
			element.state = InnerElement.ITEM_STATE_LOADING;

			 notifyDataSetChanged();

			Intent data = new Intent();
			data.putExtra("FEED", element.feed);
			data.putExtra("CATEGORY_KEY", element.feed.getCategoryId());
			DataManagerService.sendOperation(mContext, 7, BROADCAST_NAME, data);
		}
	}

	/**
	 * Shows the offline toast as a side effect whenever it returns false.
	 */
	private boolean checkInternet()
	{
		boolean internet = false;
		InternetStatus inet = new InternetStatus(mContext);
		if (inet.isOnline())
		{
			internet = true;
		}
		else
		{
			Toast.makeText(mContext, R.string.str_offline_warning, Toast.LENGTH_SHORT).show();
		}
		return internet;
	}

	@Override
	public int getCount()
	{
		// Each non-empty section adds one header row: 3 local and 2 RSS feeds give 3 + 2 + 2 = 7
		// rows.
		int count = mInnerList.size() + mRssList.size();
		if (!mInnerList.isEmpty())
		{
			count += 1;
		}

		if (!mRssList.isEmpty())
		{
			count += 1;
		}

		return count;
	}

	@Override
	public InnerElement getItem(int position)
	{
		// With 3 local and 2 RSS feeds: position 2 becomes 1 and maps to mInnerList[1]; position 5
		// becomes 4, which is not below 3, so 4 - 1 - 3 = 0 maps to mRssList[0]. With no local
		// feeds, position 1 maps to 1 - 1 - 0 = 0 in mRssList.
		int anewsSize = mInnerList.size();
		if (anewsSize > 0)
		{
			position = position - 1;
		}
		InnerElement item;
		if (position < anewsSize)
		{
			item = mInnerList.get(position);
		}
		else
		{
			position -= 1;
			position -= anewsSize;
			item = mRssList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		int mType;
		int anewsSize = mInnerList.size();
		// Position 0 is the local header if that section has rows, otherwise the RSS header. Once
		// the shift for the local header is applied, the index equal to the local count is the RSS
		// header (position 4 when there are 3 local feeds).
		if (position == 0)
		{
			mType = (anewsSize > 0) ? TYPE_ANEWS_HEADER : TYPE_RSS_HEADER;
		}
		else
		{
			if (anewsSize > 0)
			{
				position -= 1;
			}
			if (position == anewsSize)
			{
				mType = TYPE_RSS_HEADER;
			}
			else
			{
				mType = (anewsSize > position) ? TYPE_ANEWS_ITEM : TYPE_RSS_ITEM;
			}
		}
		return mType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Because there are four view types, the list only hands back a convertView of the same
		// type, so each branch finds the holder type it created in the tag.
		int type = getItemViewType(position);
		switch (type)
		{
			case TYPE_ANEWS_HEADER:
				convertView = setHeader(convertView, mHeaderAnews);
				break;
			case TYPE_RSS_HEADER:
				convertView = setHeader(convertView, mHeaderRss);
				break;
			case TYPE_ANEWS_ITEM:
			case TYPE_RSS_ITEM:
				final ElementViewHolder holder;
				if (convertView == null)
				{
					holder = new ElementViewHolder();
					convertView = mInflater.inflate(R.layout.list_row_search_feed, parent, false);

					holder.itemImg = (ImageView) convertView.findViewById(R.id.list_row_feed_img);
					holder.enableDisableBtn = (ImageView) convertView.findViewById(R.id.list_row_feed_enabledisable_btn);
					holder.feedName = (TextView) convertView.findViewById(R.id.list_row_feedname_txt);
					holder.feedDescription = (TextView) convertView.findViewById(R.id.list_row_feeddescription_txt);
					holder.feedSubscribers = (TextView) convertView.findViewById(R.id.list_row_feedreaders_txt);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ElementViewHolder) convertView.getTag();
				}

				InnerElement element = getItem(position);

				holder.feedName.setText(element.getTitle());
				holder.feedName.setTypeface(FontUtils.getRobotoFont(mContext));
				if (element.feed != null)
				{
					holder.feedDescription.setText(element.feed.getDescription());
					holder.feedDescription.setTypeface(FontUtils.getRobotoFont(mContext));

					// getDisablePos is shown as the subscriber count only when positive.
					if (element.feed.getDisablePos() <= 0)
					{
						holder.feedSubscribers.setVisibility(View.GONE);
					}
					else
					{
						holder.feedSubscribers.setVisibility(View.VISIBLE);
						holder.feedSubscribers.setText(String.valueOf(element.feed.getDisablePos()));
						holder.feedSubscribers.setTypeface(FontUtils.getRobotoFont(mContext));
					}
				}
				else
				{
					holder.feedDescription.setText("");
				}

				// A loading row has no click listener, so repeated taps cannot send a second
				// request before the reply.
				if (element.state == InnerElement.ITEM_STATE_LOADING)
				{
					startLoadingAnim(holder.enableDisableBtn);
					holder.enableDisableBtn.setOnClickListener(null);
				}
				else
				{
					if (element.isEnabled())
					{
						holder.enableDisableBtn.setImageResource(R.drawable.added_button);
					}
					else
					{
						holder.enableDisableBtn.setImageResource(R.drawable.add_button);
					}

					// onClick reads this position back through getItem.
					holder.enableDisableBtn.setTag(position);
					holder.enableDisableBtn.setOnClickListener(this);
				}


				// The feed's icon name is appended to a fixed base path and the image loader fills
				// the row's image view with it.
				mImageLoader.displayImage("http://img.feedreader.example/media/" + element.feed.getIcon(),
										  holder.itemImg);

				break;
		}
		return convertView;
	}

	/**
	 * Posting delays stop and start until the view's queue runs. Stopping first makes start
	 * restart the frames from the beginning even if this drawable was already running.
	 */
	private void startLoadingAnim(ImageView imageView)
	{
		imageView.setImageResource(R.drawable.preloader);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		final AnimationDrawable loadingAnimation = (AnimationDrawable) imageView.getDrawable();
		imageView.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadingAnimation.stop();
				loadingAnimation.start();
			}
		});
	}

	private View setHeader(View convertView, String headerText)
	{
		HeaderViewHolder holder;
		if (convertView == null)
		{
			holder = new HeaderViewHolder();

			// Header rows get their own holder, keyed by the tag in the same way as feed rows.
			convertView = mInflater.inflate(R.layout.list_row_search_header, null);

			holder.title = (TextView) convertView.findViewById(R.id.list_row_search_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.title.setText(headerText);

		return convertView;
	}

	public void onDestroy(Context context)
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
	}

	/**
	 * Pairs a feed with an optional category. Only the loading state changes how getView draws a
	 * row; any other state draws it from the enabled flag.
	 */
	public static class InnerElement
	{

		public static final int ITEM_STATE_NORMAL = 0;
		public static final int ITEM_STATE_ADDED = 1;
		public static final int ITEM_STATE_REMOVED = 2;
		public static final int ITEM_STATE_LOADING = 3;
		public static final int ITEM_STATE_HEIGHT_0 = 4;
		public Feed feed;
		public Category category;

		int state = ITEM_STATE_NORMAL;

		public InnerElement(Feed feed, Category category)
		{
			this.feed = feed;
			this.category = category;
		}

		public String getTitle()
		{
			return feed.getTitle();
		}


		/**
		 * Writes the category first, when there is one, and then the feed, so both agree on the
		 * new value.
		 */
		public void setEnabled(boolean isEnabled)
		{
			if (category != null)
			{
				category.setEnabled(isEnabled);
			}
			feed.setEnabled(isEnabled ? Feed.Enabled.TRUE : Feed.Enabled.FALSE);
		}

		/**
		 * Reads only the feed; the category's flag is not consulted.
		 */
		public boolean isEnabled()
		{
			return feed.getEnabled().isEnabled();
		}

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The default of -1 matches no case, so intents without an operation are ignored.
			int operation = intent.getIntExtra("INTENT_OPERATION", -1);
			switch (operation)
			{
				case 7:
					Feed feed = (Feed) intent.getSerializableExtra("FEED");
					// IS_ERROR defaults to true, so a reply that lacks the flag is handled as a
					// failure.
					boolean isError = intent.getBooleanExtra("IS_ERROR", true);

					if (feed != null)
					{
						if (isError)
						{
							// The message is chosen from the received feed's flag: a disabled flag
							// means the failed request was an unselect.
							Toast.makeText(mContext,
										   !feed.getEnabled().isEnabled() ? R.string.can_t_unselected_feed
												   : R.string.can_t_selected_feed,
										   Toast.LENGTH_SHORT).show();

							// Found by equals in either section; the flip below still applies to
							// the received feed even when no row matches.
							InnerElement element = findElement(feed);
							// Roll back the toggle that failed
							if (!feed.getEnabled().isEnabled())
							{
								feed.setEnabled(Feed.Enabled.TRUE);
							}
							else
							{
								feed.setEnabled(Feed.Enabled.FALSE);
							}
							if (element != null)
							{
								// Copies the restored flag to the row's feed and category, and the
								// return to NORMAL gives the button its listener again.
								element.setEnabled(feed.getEnabled().isEnabled());
								element.state = InnerElement.ITEM_STATE_NORMAL;
							}
							notifyDataSetChanged();
						}
						else
						{
							// Only the loading state is cleared; the enabled flag set before the
							// request is kept.
							setItemLoaded(feed);

							notifyDataSetChanged();
							onChangeListener.feedChanged();
						}

					}
					break;
			}
		}
	};

	public void setFoundedRssFeeds(List<Feed> feeds)
	{

		// Ignored after clearSearch until setClear(false).
		if (!isClear && mRssList != null)
		{
			int len = feeds.size();

			List<InnerElement> list = new ArrayList<InnerElement>();

			Category category = null;
			try
			{
				// Every RSS row shares the category with id -5. If the lookup throws, the category
				// stays null and toggles change only the feed.
				category = Category.getCategory(mContext, -5);
			}
			catch (CategoryNotFoundException e)
			{
				e.printStackTrace();
			}
			for (int i = 0; i < len; i++)
			{
				InnerElement element = new InnerElement(feeds.get(i), category);
				list.add(element);
			}

			// The contents are replaced in place, so the list object stays the same.
			mRssList.clear();
			mRssList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void setFoundedAnewsFeeds(List<Feed> feeds)
	{
		if (!isClear && mRssList != null)
		{

			int len = feeds.size();
			List<InnerElement> list = new ArrayList<InnerElement>();

			for (int i = 0; i < len; i++)
			{
				// Rows built here carry no category, so toggling them changes only the feed.
				InnerElement element = new InnerElement(feeds.get(i), null);
				list.add(element);
			}
			mInnerList.clear();
			mInnerList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType)
	{
		return viewType == TYPE_ANEWS_HEADER || viewType == TYPE_RSS_HEADER;
	}

	@Override
	public Filter getFilter()
	{
		// Created on first use and reused for every later call.
		if (mFilter == null)
		{
			mFilter = new Filter()
			{
				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{

					System.currentTimeMillis();
					FilterResults results = new FilterResults();

					// Runs on the filter's worker thread. The query is lowercased with the US
					// locale, transliterated, and then wrapped in % for a substring LIKE on
					// title_lowercase; hidden feeds are skipped and rows are ordered by position.
					constraint = TranslitUtil.translitCyrilicToLatin(constraint.toString().toLowerCase(Locale.US));

					ArrayList<InnerElement> resultList = new ArrayList<InnerElement>();
					String where = String.format("%s LIKE ? AND ( isHidden = 0 )", "title_lowercase");
					Cursor cursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_FEED,
							new String[]
									{
											"categoryId", "feedId", "img", "title", "isStream",
											"description", "enabled"
									}, where,
							new String[]
									{"%" + constraint + "%"}, "position ASC");
					try
					{
						if (cursor != null)
						{
							if (cursor.moveToFirst())
							{
								int columnCategory = cursor.getColumnIndex("categoryId");
								int columnStream = cursor.getColumnIndex("isStream");
								int columnId = cursor.getColumnIndex("feedId");
								int columnIcon = cursor.getColumnIndex("img");
								int columnName = cursor.getColumnIndex("title");
								int columnDesctription = cursor.getColumnIndex("description");
								int columnEnabled = cursor.getColumnIndex("enabled");
								do
								{
									int categoryKey = cursor.getInt(columnCategory);
									String feedIdS = cursor.getString(columnId);
									String icon = cursor.getString(columnIcon);
									String name = cursor.getString(columnName);
									String desctription = cursor.getString(columnDesctription);
									boolean stream = cursor.getInt(columnStream) == 1;
									Category category = null;
									try
									{
										// A category that cannot be found leaves the row with a
										// null category instead of dropping it.
										category = Category.getCategory(mContext, categoryKey);
									}
									catch (CategoryNotFoundException e)
									{
										e.printStackTrace();
									}
									Feed element = new Feed("", categoryKey, feedIdS, stream, name, desctription,
															Feed.Enabled.getEnabled(cursor.getInt(columnEnabled)));
									element.setIcon(icon);
									resultList.add(new InnerElement(element, category));
								}
								while (cursor.moveToNext());
							}
						}
					}
					finally
					{
						// Runs in finally, so the cursor is closed even if building a row throws.
						if (cursor != null)
						{
							cursor.close();
						}
					}


					results.values = resultList;
					results.count = resultList.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					// Runs on the UI thread; results that arrive after clearSearch are discarded
					// rather than shown.
					if (!isClear)
					{
						List<InnerElement> resLists = (List<InnerElement>) results.values;
						NewSearchAdapter.this.setItems(resLists);
					}
				}
			};
		}
		return mFilter;
	}

	static class ElementViewHolder
	{
		ImageView itemImg;
		ImageView enableDisableBtn;
		TextView feedName;
		TextView feedDescription;
		TextView feedSubscribers;


	}

	static class HeaderViewHolder
	{
		TextView title;
	}

	/**
	 * Shared by clearSearch, both setFounded methods and the filter's publish step.
	 */
	private boolean isClear = false;

	public void setClear(boolean clear)
	{
		isClear = clear;
	}

	/**
	 * The lists are emptied before the flag is set. The flag then blocks RSS results, local
	 * results and filter results alike.
	 */
	public void clearSearch()
	{
		mInnerList.clear();;
		mRssList.clear();;
		notifyDataSetChanged();
		isClear = true;
	}
}
