/*
 * Backs a search list of feeds split into an enabled section and a disabled section, each shown
 * under its own header row only when it has items. The filter queries the feed content provider
 * off the main thread, sorts the matching rows into two lists and hands them to setItems on the
 * main thread. getCount, getItemViewType and getItem then map flat list positions onto the two
 * lists, allowing for the header rows. Row buttons reach onClick through a CategoryHolder tag;
 * onClick plays a removal animation, then moves the item between sections and broadcasts the
 * change through CategoryManager.
 */
package ru.dormelor.bestru.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dormelor.bestru.data.category.CategoryElement;
import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.AnouncesActivity;
import ru.dormelor.bestru.ui.MergeFeedsActivity;
import ru.dormelor.bestru.utill.DBProvider;
import ru.dormelor.bestru.utill.Logger;
import ru.dormelor.bestru.utill.TranslitUtil;

public class SearchAdapter extends BaseAdapter implements View.OnClickListener, Constants, Filterable {

	/**
	 * Only formats timestamps for verbose log lines on the main thread; the filter's worker thread
	 * uses its own formatter.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ",Locale.US);
	/**
	 * The four view types double as indexes, so getViewTypeCount returns the largest one plus one.
	 */
	private static final int TYPE_HEADER_ENABLED = 0;
	private static final int TYPE_ITEM_ENABLED = 1;
	private static final int TYPE_HEADER_DIABLED = 2;
	private static final int TYPE_ITEM_DISABLED = 3;
	/**
	 * Both lists are replaced wholesale by setItems and edited in place by enableItem and
	 * disableItem; flat positions index the enabled list first, then the disabled list.
	 */
	private final List<InnerElement> mEnabledItems = new ArrayList<InnerElement>();
	private final List<InnerElement> mDisabledItems = new ArrayList<InnerElement>();
	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Set when a removal animation starts and cleared in enableItem or disableItem, so clicks that
	 * arrive during the animation are dropped.
	 */
	private boolean isAninationShowing = false;
	private final ImageLoader mImageLoader;
	private static final String BROADCAST_NAME = "SearchAdapter";
	/**
	 * Created lazily by getFilter and reused for every query.
	 */
	private Filter mFilter;
	private Animation removeAnim;

	public SearchAdapter(Context c) {
		mContext = c;
		mLayoutInflater = LayoutInflater.from(c);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Copies the given lists into the adapter's own lists, so later changes to the caller's lists
	 * don't show; a null list leaves that section empty. It doesn't call notifyDataSetChanged, so
	 * the caller must.
	 */
	public void setItems(List<InnerElement> enabledList,
			List<InnerElement> disabledList) {
		Logger.logVerbose("searchLOG","start performFiltering "+sdf.format(new Date()));
		mEnabledItems.clear();
		mDisabledItems.clear();
		if (enabledList != null) {
			mEnabledItems.addAll(enabledList);
		}
		if (disabledList != null) {
			mDisabledItems.addAll(disabledList);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (isAninationShowing)
			return;
		// Set before the click's kind is known, so any accepted click marks a change, even one
		// that only opens the feed editor.
		AnouncesActivity.isChanged = true;
		
		// The tag is the row's holder, set in getView on both the check image and the remove
		// button, and it gives the row's flat position and the layout to animate.
		CategoryHolder enableholder = (CategoryHolder) v.getTag();

		// The check image exists only on disabled rows, so this branch enables an item; a category
		// of type "type_socials" opens the feed editor instead.
		if (id == R.id.list_row_edit_search_cb) {
			int position = enableholder.position;
			final InnerElement element = getItem(position);
			if (element.category != null
					&& "type_socials".equals(element.category.getType())) {
				openFeedsEditing(element.category);
			} else {
				// The element is captured now and is enabled only when the animation ends, which
				// also clears the click lock.
				isAninationShowing = true;
				this.removeAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.remove_animation);
				removeAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						enableItem(element);
					}
				});
				enableholder.layout.startAnimation(removeAnim);
			}
		} else if (id == R.id.list_row_edit_search_feed_btn_remove) {
			// The remove button exists only on enabled rows; the element is captured now and its
			// position is found again when the animation ends.
			isAninationShowing = true;
			final CategoryHolder disableholder = (CategoryHolder) v.getTag();
			final InnerElement disableElement = getItem(disableholder.position);
			this.removeAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.remove_animation);
			removeAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					int index = mEnabledItems.indexOf(disableElement);
					if (index >= 0) {
						disableItem(index + 1);
					} else {
						isAninationShowing = false;
					}
				}
			});
			disableholder.layout.startAnimation(removeAnim);
		}

	}

	/**
	 * Starts the feed editor for a result with request code 1; mContext must be an Activity or the
	 * cast fails.
	 */
	private void openFeedsEditing(ICategoryElement category) {
		Intent mergeActivity = new Intent(mContext, MergeFeedsActivity.class);
		mergeActivity.putExtra("categoryObject", category);
		((Activity) mContext).startActivityForResult(mergeActivity, 1);
	}

	/**
	 * For a category it sets the flag and broadcasts operation 6 with the category, leaving both
	 * lists as they are; for a feed it moves the element from the disabled list to the enabled
	 * list, refreshes the rows and broadcasts operation 7 with the feed. Either way it clears the
	 * click lock.
	 */
	private void enableItem(InnerElement element) {

		if (element.category != null) {
			element.category.setEnabled(true);
			Intent data = new Intent();
			data.putExtra("CATEGORY", element.category);
			CategoryManager.sendOperation(mContext,
					6, BROADCAST_NAME,
					data);
		} else {
			element.feed.setEnabled(FeedElement.Enabled.TRUE);
			mDisabledItems.remove(element);
			mEnabledItems.add(element);
			notifyDataSetChanged();
			Intent data = new Intent();
			data.putExtra("FEED", element.feed);
			CategoryManager.sendOperation(mContext,
					7, BROADCAST_NAME, data);
		}
		isAninationShowing = false;
	}

	/**
	 * Clears the element's enabled flag. For a category it also marks every one of its feeds
	 * disabled before broadcasting operation 6; a feed is moved to the disabled list and broadcast
	 * as operation 7.
	 */
	private void disableItem(int position) {
		InnerElement element = getItem(position);
		element.setEnabled(false);
		if (element.category != null) {
			List<FeedElement> feeds = element.category.getFeedsList();
			List<FeedElement> feedsUpdated = new ArrayList<FeedElement>();
			for (FeedElement feed : feeds) {
				feed.setEnabled(FeedElement.Enabled.FALSE);
				feedsUpdated.add(feed);
			}
			element.category.setFeedList(feedsUpdated);
			mEnabledItems.remove(element);
			mDisabledItems.add(element);
			notifyDataSetChanged();
			Intent data = new Intent();
			data.putExtra("CATEGORY", element.category);
			CategoryManager.sendOperation(mContext,
					6, BROADCAST_NAME,
					data);
		} else {

			element.feed.setEnabled(FeedElement.Enabled.FALSE);
			mDisabledItems.add(element);
			mEnabledItems.remove(element);
			notifyDataSetChanged();
			Intent data = new Intent();
			data.putExtra("FEED", element.feed);
			CategoryManager.sendOperation(mContext,
					7, BROADCAST_NAME, data);
		}
		isAninationShowing = false;
	}

	/**
	 * One header row is added for each non-empty section. With 3 enabled and 2 disabled items the
	 * count is 3 + 1 + 1 + 2 = 7; with both lists empty it is 0.
	 */
	@Override
	public int getCount() {
		int count = mEnabledItems.size();
		if (count > 0)
			count = count + 1;
		if (mDisabledItems.size() > 0) {
			count = count + 1;
			count = count + mDisabledItems.size();
		}
		return count;
	}

	/**
	 * With 3 enabled and 2 disabled items: position 0 is the enabled header, 1 to 3 shift to 0 to
	 * 2 and are enabled items, 4 shifts to 3, which equals the count, and is the disabled header,
	 * and 5 and 6 are disabled items. With no enabled items nothing is shifted and position 0 is
	 * the disabled header.
	 */
	@Override
	public int getItemViewType(int position) {
		int count = mEnabledItems.size();
		if (position == 0) {
			if (count > 0)
				return TYPE_HEADER_ENABLED;
			else
				return TYPE_HEADER_DIABLED;
		}

		if (count > 0) {
			position = position - 1;
		}
		if (position == count) {
			return TYPE_HEADER_DIABLED;
		}
		if (count > position)
			return TYPE_ITEM_ENABLED;
		else
			return TYPE_ITEM_DISABLED;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_ITEM_DISABLED + 1;
	}

	/**
	 * Valid only for item positions, never header rows. With 3 enabled items, position 5 becomes
	 * 4, which is not below 3, so it becomes 4 - 1 - 3 = 0 in the disabled list.
	 */
	@Override
	public InnerElement getItem(int position) {
		int count = mEnabledItems.size();
		if (count > 0) {
			position = position - 1;
		}
		if (position < count) {
			return mEnabledItems.get(position);
		} else {
			// skip the header of the disabled section
			position = position - 1;
			position = position - count;
			return mDisabledItems.get(position);
		}
	}

	/**
	 * Returns a new list, enabled items first, so adding to it or removing from it doesn't change
	 * the adapter.
	 */
	public List<InnerElement> getItems() {
		List<InnerElement> elements = new ArrayList<InnerElement>(mEnabledItems);
		elements.addAll(mDisabledItems);
		return elements;
	}

	/**
	 * The flat position serves as the id, so ids change whenever items move between sections.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Item rows fill a CategoryHolder and fall through to the shared binding after the switch;
	 * header rows set their title and return at once.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);

		HeaderHolder holder1 = null;
		CategoryHolder holder = null;
		InnerElement element = null;
		switch (type) {
		case TYPE_ITEM_ENABLED:
			element = getItem(position);
			if (convertView != null) {
				holder = (CategoryHolder) convertView.getTag();
			}
			// Only disabled rows set cbActive, so a recycled holder that has it came from the
			// other layout and a new enabled row is inflated instead.
			if (convertView == null || holder.cbActive != null) {
				holder = new CategoryHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.list_row_edit_search_feed_enabled, null);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.list_row_edit_search_feed_rlay);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.list_row_edit_search_feed_tv_title);
				holder.tvFeeds = (TextView) convertView
						.findViewById(R.id.list_row_edit_search_feed_tv_feeds);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.list_row_edit_search_feed_iv_icon);
				holder.btnRemove = (ImageView) convertView
						.findViewById(R.id.list_row_edit_search_feed_btn_remove);
				convertView.setTag(holder);
			}
			// The holder is stored as the button's tag so onClick can read the position and layout
			// of the tapped row.
			holder.position = position;
			holder.btnRemove.setOnClickListener(this);
			holder.btnRemove.setTag(holder);
			break;
		case TYPE_ITEM_DISABLED:
			element = getItem(position);
			if (convertView != null) {
				holder = (CategoryHolder) convertView.getTag();
			}
			// A holder without cbActive came from the enabled layout, so a new disabled row is
			// inflated.
			if (convertView == null || holder.cbActive == null) {
				holder = new CategoryHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.list_row_edit_search_feed_disabled, null);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.list_row_edit_search_rlay);
				holder.cbActive = (ImageView) convertView
						.findViewById(R.id.list_row_edit_search_cb);
				holder.tvFeeds = (TextView) convertView
						.findViewById(R.id.list_row_edit_search_tv_feeds);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.list_row_edit_search_tv_title);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.list_row_edit_search_feed_iv_icon);
				convertView.setTag(holder);
			}
			holder.cbActive.setOnClickListener(this);
			holder.position = position;
			holder.cbActive.setTag(holder);
			break;
		case TYPE_HEADER_ENABLED:
			if (convertView == null) {
				holder1 = new HeaderHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.list_row_edit_header_section, null);
				holder1.tvTitle = (TextView) convertView
						.findViewById(R.id.list_row_edit_header_section_title);
				convertView.setTag(holder1);
			} else {
				holder1 = (HeaderHolder) convertView.getTag();
			}
			holder1.tvTitle.setText(R.string.str_selected_sources);
			return convertView;
		case TYPE_HEADER_DIABLED:
			if (convertView == null) {
				holder1 = new HeaderHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.list_row_edit_header_section, null);
				holder1.tvTitle = (TextView) convertView
						.findViewById(R.id.list_row_edit_header_section_title);
				convertView.setTag(holder1);
			} else {
				holder1 = (HeaderHolder) convertView.getTag();
			}
			holder1.tvTitle.setText(R.string.str_select_other_themes);
			return convertView;
		}
		// Categories show a count of their enabled feeds and feeds show their description; the
		// icon is loaded by the shared ImageLoader from the feed's image address.
		holder.tvTitle.setText(element.getTitle());
		if (element.category != null) {
			holder.tvFeeds.setText(getEnabledFeedsCountString(element.category));
		} else {
			holder.tvFeeds.setText(element.feed.mDescription);
		}
		holder.position = position;
		mImageLoader.displayImage(element.feed != null ? element.feed.mImgUrl : null, holder.ivIcon);
		return convertView;
	}

	/**
	 * Counts enabled feeds and picks one of three word forms: 1 takes the _1_ string, 2 to 4 the
	 * _3_ string, and 0 or 5 and up the _2_ string. For 3 enabled feeds the result is the prefix,
	 * then "3 ", then the _3_ string.
	 */
	private String getEnabledFeedsCountString(CategoryElement category) {
		int enabledFeedsCount = 0;
		StringBuilder sb = new StringBuilder();
		Resources res = mContext.getResources();
		List<FeedElement> feedList = category.getFeedsList();
		for (FeedElement feed : feedList) {
			if (feed.getEnabled().isEnabled()) {
				enabledFeedsCount++;
			}
		}

		sb.append(res.getString(R.string.str_selected_feeds_prefix));
		sb.append(enabledFeedsCount);
		sb.append(" ");
		if (enabledFeedsCount == 1) {
			sb.append(res.getString(R.string.str_selected_feeds_1_source));
		} else if (enabledFeedsCount > 1 && enabledFeedsCount < 5) {
			sb.append(res.getString(R.string.str_selected_feeds_3_source));
		} else if (enabledFeedsCount == 0 || enabledFeedsCount >= 5) {
			sb.append(res.getString(R.string.str_selected_feeds_2_source));
		}
		return sb.toString();
	}

	/**
	 * Shared by both item layouts; only one of cbActive and btnRemove is set, depending on which
	 * layout was inflated.
	 */
	static class CategoryHolder {
		TextView tvTitle;
		TextView tvFeeds;
		ImageView cbActive;
		ImageView ivIcon;
		ImageView btnRemove;
		boolean enabled;
		int position;
		RelativeLayout layout;
	}

	static class HeaderHolder {
		TextView tvTitle;
	}

	/**
	 * Wraps exactly one of a category or a feed; the other field is always null, and each method
	 * delegates to whichever one is set.
	 */
	public static class InnerElement {
		private final CategoryElement category;
		private final FeedElement feed;

		public InnerElement(CategoryElement category) {
			this.category = category;
			feed = null;
		}

		public InnerElement(FeedElement feed) {
			this.feed = feed;
			category = null;
		}

		public String getTitle() {
			return category != null ? category.getTitle() : feed.mTitle;
		}

		public void setEnabled(boolean enabled) {
			if (category != null) {
				category.setEnabled(enabled);
			} else {
				feed.setEnabled(enabled ? FeedElement.Enabled.TRUE : FeedElement.Enabled.FALSE);
			}
		}

		public boolean isEnabled() {
			return category != null ? category.isEnabled() : feed.getEnabled()
					.isEnabled();
		}
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					final long timestart = System.currentTimeMillis();
					Logger.logVerbose("searchLOG","start performFiltering "+prefix+" timestart "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ",Locale.US).format(new Date()));
					final FilterResults result = new FilterResults();
					final String st = TranslitUtil
							.translitCyrilicToLatin(prefix.toString()
									.toLowerCase(Locale.US));
					// Index 0 collects enabled feeds and index 1 disabled ones; publishResults
					// relies on this order and on the length of 2.
					List<InnerElement> pairList[] = new ArrayList[2];
					pairList[0] = new ArrayList<InnerElement>();
					pairList[1] = new ArrayList<InnerElement>();
					if (TextUtils.isEmpty(st)) {
							result.values = pairList;
							result.count = pairList.length;
					} else {
						// Matches the text anywhere in the title, in the provider's position
						// order, so each section keeps that order.
						final String where = "title_lowercase LIKE ?";
						Cursor c = mContext.getContentResolver().query(
								DBProvider.CONTENT_URI_FEED,
								new String[] { "categoryKey", "feedKey", "img",
										"title", "isStream", "description",
										"enabled" },
								where,
								new String[] { "%" + st + "%" },
								"position ASC");
						if (c!=null) {
						try {
						if (c.moveToFirst()) {
							final int categoryIndex = c
									.getColumnIndex("categoryKey");
							final int isStreamIndex = c
									.getColumnIndex("isStream");
							final int keyIndex = c
									.getColumnIndex("feedKey");
							final int imgIndex = c
									.getColumnIndex("img");
							final int titleIndex = c
									.getColumnIndex("title");
							final int descriptionIndex = c
									.getColumnIndex("description");
							final int enabledIndex = c
									.getColumnIndex("enabled");
							c.getColumnIndex("lastUpdate");
							boolean isStream;
							do {
								final String categoryKey = c
										.getString(categoryIndex);
								final String feedKey = c.getString(keyIndex);
								final String imgUrl = c.getString(imgIndex);
								final String title = c.getString(titleIndex);
								final String description = c
										.getString(descriptionIndex);
								int isStreamInt = c.getInt(isStreamIndex);
								// Only a stored value of 1 counts as a stream.
								if (isStreamInt == 1) {
									isStream = true;
								} else {
									isStream = false;
								}
								final FeedElement feedElement = new FeedElement(
										categoryKey, feedKey, isStream, title,
										description, "", FeedElement.Enabled.getEnabled(c
												.getInt(enabledIndex)), false,
										imgUrl, 0, 0, 0, 0L);
								if (feedElement.getEnabled().isEnabled()){
									pairList[0].add(new InnerElement(feedElement));
								}
								else{
									pairList[1].add(new InnerElement(feedElement));
								}
							} while (c.moveToNext());
						}
						} finally {
							// The cursor is closed even if reading a row throws.
							if (c!=null) c.close();
						}
						}
							result.values = pairList;
							// count holds the array length, always 2, not the number of matches.
							result.count = pairList.length;
						}
					Logger.logVerbose("searchLOG","time performFiltering "+(System.currentTimeMillis() - timestart));
					return result;
				}

				// Runs on the main thread. Anything but a two-element array clears both sections,
				// and notifyDataSetChanged follows because setItems does not notify.
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					Logger.logVerbose("searchLOG","start performFiltering "+sdf.format(new Date()));
					final List<InnerElement>[] pairList = (List<InnerElement>[]) results.values;
					if (pairList != null && pairList.length == 2) {
						setItems(pairList[0], pairList[1]);
					} else {
						setItems(null, null);
					}
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}

}
