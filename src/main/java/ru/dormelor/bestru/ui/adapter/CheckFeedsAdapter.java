/*
 * Backs a list of feeds for one category, split into two sections: enabled feeds under a
 * "selected" header, then disabled feeds under an "other" header. getCount, getItemViewType and
 * getItem map these sections onto flat list positions. Tapping a row's button marks the item as
 * loading, queues a ChangeItemTask and sends operation 7 to DataManagerService. The local
 * broadcast receiver registered under TAG handles the reply: on error it reverts the feed, and on
 * success it has the change listener remove the row and re-add it in its new section. Feeds are
 * read from storage by showFeeds, which update calls first and the operation 13 reply calls again.
 * Drag reordering of enabled rows goes through move, which writes each enabled feed's new position
 * back through the content provider.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.fragment.CatalogFeedsFragment;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.CookieUtil;

public class CheckFeedsAdapter extends BaseAdapter implements IMergeAdapter {
  private static final String TAG = CheckFeedsAdapter.class.getSimpleName();

  /**
   * Row types returned by getItemViewType. getViewTypeCount reports four, so ListView keeps a
   * separate recycle pool for each type, and getView relies on this when it casts a recycled feed
   * row's tag without checking it.
   */
  public static final int SECTION_HEADER_OTHER = 0;
  public static final int SECTION_HEADER_SELECTED = 1;
  public static final int SECTION_ENABLED = 2;
  public static final int SECTION_DISABLED = 3;

  /**
   * Handles the remove button on an enabled row. Only the item is kept from the constructor
   * arguments.
   */
  class DisableClickListener implements View.OnClickListener {

    private Item item;
    DisableClickListener(Item item, View view, int position) {
      this.item = item;
    }

    @Override
    public void onClick(View v) {
      // The first change in this adapter's lifetime also sends operation 10 (see setIsChanged).
      setIsChanged(true);
      Analytics.trackEvent(mContext, "feed_deselected", "Edit feeds", "Uncheck feed",
              item.feed.getTitle(), Analytics.buildParamsForFeedSelected(mContext, item.feed));

      // When the category id is -2, unchecking a feed also deletes every stored post whose feedId
      // matches. For the twitter feed it clears the four twitter cookie domains. It then logs the
      // user out of that feed before the disable request is sent.
      if (-2 == mCategory.getId()) {
        final String feedId = item.feed.getId();
        mContext.getContentResolver().delete(DBProvider.CONTENT_URI_POST, String.format("%s = ?", "feedId"), new String[] { feedId });
        if ("twitter".equals(feedId)) {
          CookieUtil.clearCookiesForDomain(mContext, "https://twitter.com");
          CookieUtil.clearCookiesForDomain(mContext, "https://.twitter.com");
          CookieUtil.clearCookiesForDomain(mContext, "https://mobile.twitter.com");
          CookieUtil.clearCookiesForDomain(mContext, "https://.mobile.twitter.com");
        }
        mUser.logout(feedId);
      }
      disableItem(item);
    }
  }

  /**
   * Handles the add button on a disabled row.
   */
  class EnableClickListener implements View.OnClickListener {

    private Item item;
    private final View view;
    private final int position;

    EnableClickListener(Item item, View view, int position) {
      this.item = item;
      this.view = view;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      setIsChanged(true);
      Analytics.trackEvent(mContext, "feed_selected", "Edit feeds", "Check feed",
              item.feed.getTitle(), Analytics.buildParamsForFeedSelected(mContext, item.feed));

      // For category -2 no request is sent here. enableSocialFeed is the adapter's entry point
      // that enables such a feed by its id.
      if (-2 != mCategory.getId()) {
        enableItem(item);
      }
    }
  }

  /**
   * View holder for enabled rows, stored as the row view's tag so recycled views skip
   * findViewById.
   */
  static class FeedHolder {
    int position;
    TextView tvTitle;
    TextView tvIsNew;
    FrameLayout divider;
    ImageView btnRemove;
  }

  /**
   * View holder for disabled rows. Its followers text is hidden once, when the row is inflated.
   */
  static class FeedDisabledHolder {
    int position;
    TextView tvTitle;
    TextView tvDescription;
    TextView tvIsNew;
    TextView tvFollowers;
    ImageView ivIcon;
    ImageView btnAdd;
  }

  static class HeaderHolder {
    TextView tvTitle;
  }

  /**
   * Backing lists for the two sections, where E is mEnabledList.size(). While enabled rows exist,
   * list position p maps to mEnabledList index p - 1, and disabled index i sits at position E + 2
   * + i. With no enabled rows, disabled index i sits at position i + 1.
   */
  final List<Item> mEnabledList = new ArrayList<Item>();
  final List<Item> mDisabledList = new ArrayList<Item>();
  private final LayoutInflater mLayoutInflater;
  private Context mContext;
  private User mUser;
  private DisplayImageOptions mImageLoadOptions;

  /**
   * isChanged reports whether the user changed anything. isClean latches once operation 10 has
   * been sent; nothing in this class resets it, so the operation goes out at most once per
   * adapter.
   */
  private boolean isChanged = false;
  private boolean isClean = false;
  private boolean isAnimation = false;

  private Handler mHandler = new Handler();

  private Category mCategory;
  /**
   * Maps feed id to the list position last bound by getView. It is created only when the category
   * id is -2, and every write in getView is gated by the same check.
   */
  private Map<String, Integer> mSocialFeedPos;
  /**
   * Concatenation of the ids of feeds whose enabled value is Feed.Enabled.TRUE, taken from the
   * last showFeeds call. It is null until the first call.
   */
  private String signature;
  private CatalogFeedsFragment.ChangeListener feedChangeListener;
  private Session.StatusCallback mFbCallback;
  private IOnCheckFeedListener mOnEnableSocialFeedListener;
  private AnnouncesActivity.IOnAnnouncesChangedListener mChangedListener;

  private ShowProgressListener mShowProgressListener;

  /**
   * Count of enabled feeds, seeded by the constructor. It is decremented when a row moves to the
   * disabled section and overwritten by UpdatePosAsync.
   */
  volatile int mCountEnabled;
  private int needHeight;

  public CheckFeedsAdapter(Context context, Category category, int countEnabled) {
    this.mContext = context;
    this.mCountEnabled = countEnabled;

    // The receiver listens for local broadcasts whose action is TAG, the same tag this adapter
    // passes to DataManagerService.sendOperation. It stays registered until onDestroy, so callers
    // must pair the two.
    LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, new IntentFilter(TAG));

    mLayoutInflater = LayoutInflater.from(context);
    mUser = User.getInstance(context);
    // Icon loading options. Recycled ImageViews are cleared before a new load so the previous
    // feed's icon does not linger. Images are cached in memory and on disc. RGB_565 with
    // power-of-two subsampling keeps decoded bitmaps small, at 2 bytes per pixel instead of 4.
    mImageLoadOptions = new DisplayImageOptions.Builder()
    .displayer(new SimpleBitmapDisplayer())
    .resetViewBeforeLoading(true)
    .cacheOnDisc(true)
    .cacheInMemory(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    mCategory = category;

    if (-2 == mCategory.getId()) {
      mSocialFeedPos = new HashMap<String, Integer>();
    }
    needHeight = (int) mContext.getResources().getDimension(R.dimen.list_item_feed_height);
  }

  /**
   * Unregisters the receiver. The context only selects the LocalBroadcastManager instance.
   */
  public void onDestroy(Context context) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
  }

  /**
   * Shows what storage already has. On the first call only, it also requests a network refresh for
   * categories other than -5 and -2. The reply arrives as operation 13 and runs showFeeds again.
   */
  public void update() {
    showFeeds(mCategory.getId());
    if (isFirstStart && mCategory.getId() != -5 && mCategory.getId() != -2) {
      loadFeedsFromInternet();
      isFirstStart = false;
    }
  }

  private void showFeeds(int categoryId) {

    final Feed.FeedOptionsBuilder options = new Feed.FeedOptionsBuilder();
    final List<Feed> feeds =
        Feed.getFeeds(mContext, categoryId, options);
    // The signature lists enabled ids in the order Feed.getFeeds returns them; for example,
    // enabled feeds a and b give "ab". Any difference from the previous call, including a reorder,
    // triggers categoryChanged. The first call only records the signature.
    String signature2 = new String();
    for (Feed feedElement : feeds) {
      if (feedElement.getEnabled() == Feed.Enabled.TRUE) signature2 += feedElement.getId();
    }
    if (signature != null && !signature.equals(signature2)) {
      mChangedListener.categoryChanged();
    }
    signature = signature2;
    final int size = feeds.size();
    final List<Feed> enabledList = new ArrayList<Feed>();
    final List<Feed> disabledList = new ArrayList<Feed>();
    for (int i = 0; i < size; i++) {
      final Feed feed = feeds.get(i);
      if (feed.getEnabled().isEnabled()) {
        enabledList.add(feed);
      } else {
        disabledList.add(feed);
      }
    }
    sortFeedsByPos(enabledList);
    sortFeedsByPos(disabledList);
    setFeeds(enabledList, disabledList);

    // An empty result keeps the progress indicator shown; any feed in either section hides it.
    if (mEnabledList.isEmpty() && mDisabledList.isEmpty()) {
      mShowProgressListener.showProgress(true);
    } else {
      mShowProgressListener.showProgress(false);
    }
    // Animation ids are rebuilt from the new positions before the list redraws.
    reIdMapObjects();
    this.notifyDataSetChanged();
  }

  /**
   * Sorts ascending by Feed.getPosition. Collections.sort is stable, so feeds with equal positions
   * keep the order Feed.getFeeds returned.
   */
  void sortFeedsByPos(List<Feed> feeds) {
    Collections.sort(feeds, new Comparator<Feed>() {
      @Override
      public int compare(Feed lhs, Feed rhs) {
        return lhs.getPosition() > rhs.getPosition() ? 1 : lhs.getPosition() < rhs.getPosition() ? -1 : 0;
      }
    });
  }

  /**
   * Orders disabled items by title using String.compareTo. That comparison is case-sensitive, so
   * uppercase titles sort before lowercase ones.
   */
  void sortDisableList() {
    Collections.sort(mDisabledList, new Comparator<Item>() {
      @Override
      public int compare(Item lhs, Item rhs) {
        return lhs.feed.getTitle().compareTo(rhs.feed.getTitle());
      }
    });
  }

  private boolean isFirstStart = true;

  /**
   * Shows the action bar spinner and asks DataManagerService for operation 13 with the category
   * attached. The receiver's operation 13 branch hides the spinner again.
   */
  private void loadFeedsFromInternet() {
    if (mCategory.getId() != -5 || mCategory.getId() != -2) {
      mShowProgressListener.showActionBarProgress(true);
    }
    Intent data = new Intent();
    data.putExtra("CATEGORY", mCategory);
    DataManagerService.sendOperation(mContext, 13, TAG, data);
  }

  /**
   * Wraps each feed in a fresh Item in the NORMAL state, so any loading state held by earlier
   * Items is dropped.
   */
  void setFeeds(List<Feed> enabledList, List<Feed> disabledList) {
    mEnabledList.clear();
    mDisabledList.clear();
    final int enabledSize = enabledList.size();
    for (int i = 0; i < enabledSize; i++) {
      Feed feed = enabledList.get(i);
      Item item = new Item();
      item.feed = feed;
      item.state = Item.ITEM_STATE_NORMAL;
      mEnabledList.add(item);
    }
    final int disabledSize = disabledList.size();
    for (int i = 0; i < disabledSize; i++) {
      Feed feed = disabledList.get(i);
      Item item = new Item();
      item.feed = feed;
      // Each disabled feed's position is overwritten with its index in position order.
      // sortPositions then reorders the list by descending disable position. Because the sort is
      // stable, ties keep this index order; for example, disable positions 0, 5, 0 end up as the 5
      // first, then the two zeros in their original order.
      feed.setPosition(i);
      item.state = Item.ITEM_STATE_NORMAL;
      mDisabledList.add(item);
    }
    sortPositions();
  }

  @Override
  public int getViewTypeCount() {
    return 4;
  }

  public boolean isChanged() {
    return isChanged;
  }

  /**
   * Setting true for the first time sends operation 10 with no reply tag and no data. Later calls,
   * or setting false, only update the flag.
   */
  public void setIsChanged(boolean value) {
    isChanged = value;
    if (isChanged && !isClean) {
      isClean = true;
      DataManagerService.sendOperation(mContext, 10, null, null);
    }
  }

  public void setFbCallback(Session.StatusCallback fbCallback) {
    this.mFbCallback = fbCallback;
  }

  public int getEnabledSize() {
    return mEnabledList.size();
  }

  private void queueChangeItem() {
    while (!changeItemTaskQueue.isEmpty()) {
      final ChangeItemTask task = changeItemTaskQueue.poll();
      if (task.toEnable) {
        enableItem(task.item);
      } else {
        disableItem(task.item);
      }
    }
  }

  /**
   * Asks the change listener to remove the row at lastPosition, and supplies a callback that does
   * the rest. The callback finds the parked Item in tmp_items (which remove fills) by the received
   * feed, adopts that feed object, and re-adds it via addItem to the section its enabled flag now
   * names. item and toEnable are one-element holders so the anonymous Runnable can write them;
   * toEnable is recomputed here from the received feed.
   */
  private void changeItem(int lastPosition, final Feed feed, final Item[] item, final boolean[] toEnable) {
    L.d(" removing in changeitem ");
    feedChangeListener.remove(lastPosition, new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < tmp_items.size(); i++) {
          if (tmp_items.get(i).feed.equals(feed)) {
            item[0] = tmp_items.remove(i);
            item[0].feed = feed;
            if (item[0].feed.getEnabled().isEnabled()) {
              toEnable[0] = true;
            } else {
              toEnable[0] = false;
            }
            break;
          }
        }
        if (item[0] != null) {
          item[0].state = Item.ITEM_STATE_NORMAL;
          addItem(item[0], toEnable[0]);
          // Only a move into the disabled section changes the count; enabling does not increment
          // it here.
          if (!item[0].feed.getEnabled().isEnabled()) mCountEnabled--;
        }
      }
    });
  }

  /**
   * Must be set before any successful operation 7 reply, because changeItem and addItem call it
   * without a null check.
   */
  public void setChangeListener(CatalogFeedsFragment.ChangeListener changeListener) {
    feedChangeListener = changeListener;
  }

  /**
   * Counts enabled items plus their header when any exist, plus disabled items and their header
   * when any exist. For example, 3 enabled and 2 disabled give 3 + 1 + 2 + 1 = 7, and 0 enabled
   * with 2 disabled give 3. With no disabled items, the other header is not counted.
   */
  @Override
  public int getCount() {
    int count = mEnabledList.size();
    if (count > 0) {
      count++;
    }
    if (mDisabledList.size() > 0) {
      count++;
      count += mDisabledList.size();
    }
    return count > 0 ? count : 0;
  }

  /**
   * Uses the same position mapping as getItem, but takes the Item out of its list and parks it in
   * tmp_items so changeItem's callback can re-add it.
   */
  public void remove(int position) {
    Item item;
    int enabledSize = mEnabledList.size();

    if (enabledSize > 0) {
      position--;
    }
    if (position >= enabledSize) {
      position--; //Skip header
      position -= enabledSize;
      item = mDisabledList.remove(position);
    } else {
      item = mEnabledList.remove(position);
    }
    tmp_items.add(item);
  }
  private List<Item> tmp_items = new ArrayList<Item>();
  @Override
  public Item getItem(int position) {
    Item item;
    int enabledSize = mEnabledList.size();

    if (enabledSize > 0) {
      position--;
    }
    if (position >= enabledSize) {
      position--; //Skip header
      position -= enabledSize;
      item = mDisabledList.get(position);
    } else {
      item = mEnabledList.get(position);
    }
    return item;
  }

  /**
   * Returns the list position itself, so ids shift when rows move. getItemIdForAnimation provides
   * ids that stay with items.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Header rows are neither clickable nor selectable.
   */
  @Override
  public boolean isEnabled(int position) {
    int type = getItemViewType(position);
    return type != SECTION_HEADER_OTHER && type != SECTION_HEADER_SELECTED;
  }

  /**
   * Unboxes the stored position, so getView must already have bound the row with category -2. An
   * unknown id yields null, and unboxing it throws NullPointerException.
   */
  private int getSocialFeedPosition(String id) {
    return mSocialFeedPos.get(id);
  }

  /**
   * Enables the row getView last bound for this feed id; the stored position must still point at
   * that row.
   */
  public void enableSocialFeed(String id) {
    final Item item = getItem(getSocialFeedPosition(id));
    enableItem(item);
  }

  /**
   * Marks the row as loading and redraws so it shows the spinner. It then queues the pending
   * change, marks the feed enabled and sends operation 7 with the feed and category. The item
   * stays in its current list until the receiver handles the reply.
   */
  public void enableItem(final Item item) {

    item.state = Item.ITEM_STATE_LOADING;
    notifyDataSetChanged();

    ChangeItemTask changeItemTask = new ChangeItemTask(item, true);
    changeItemTaskQueue.add(changeItemTask);

    item.feed.setEnabled(Feed.Enabled.TRUE);

    final Intent data = new Intent();
    data.putExtra("FEED", item.feed);
    data.putExtra("CATEGORY", mCategory);
    DataManagerService.sendOperation(mContext, 7, TAG, data);
  }

  /**
   * Mirror of enableItem for the disabling direction. The feed is sent already marked FALSE, and
   * the receiver's error path restores TRUE.
   */
  public void disableItem(final Item item) {

    item.state = Item.ITEM_STATE_LOADING;
    notifyDataSetChanged();

    item.feed.setEnabled(Feed.Enabled.FALSE);

    ChangeItemTask changeItemTask = new ChangeItemTask(item, false);
    changeItemTaskQueue.add(changeItemTask);

    final Intent data = new Intent();
    data.putExtra("FEED", item.feed);
    data.putExtra("CATEGORY", mCategory);
    DataManagerService.sendOperation(mContext, 7, TAG, data);
  }


  @Override
  public View getView(int position, View view, ViewGroup parent) {
    int type = getItemViewType(position);
    switch (type) {
      case SECTION_HEADER_SELECTED: {
        HeaderHolder sectionHolder;
        // A recycled view is reused only if it already carries a HeaderHolder; otherwise the
        // header layout is inflated.
        if (view == null || !(view.getTag() instanceof HeaderHolder)) {
          sectionHolder = new HeaderHolder();
          view = mLayoutInflater.inflate(R.layout.check_feed_selected_header, parent, false);
          sectionHolder.tvTitle =
              (TextView) view.findViewById(R.id.list_row_edit_header_section_title);
          view.setTag(sectionHolder);
        }

        sectionHolder = (HeaderHolder) view.getTag();
        sectionHolder.tvTitle.setText(R.string.str_selected_themes);
      }
      break;
      case SECTION_HEADER_OTHER: {
        HeaderHolder sectionHolder;
        if (view == null || !(view.getTag() instanceof HeaderHolder)) {
          sectionHolder = new HeaderHolder();
          view = mLayoutInflater.inflate(R.layout.check_feed_select_header, parent, false);
          sectionHolder.tvTitle =
              (TextView) view.findViewById(R.id.list_row_edit_header_section_title);
          view.setTag(sectionHolder);
        }

        sectionHolder = (HeaderHolder) view.getTag();
        sectionHolder.tvTitle.setText(R.string.str_select_sources);
      }
      break;
      case SECTION_ENABLED: {
        final Item item = getItem(position);
        FeedHolder holder;
        // A non-null view for this type comes from the enabled-row recycle pool, so its tag is a
        // FeedHolder.
        if (view == null) {
          holder = new FeedHolder();
          view = mLayoutInflater.inflate(R.layout.layout_feed_section_header_selected, parent, false);
          holder.tvTitle = (TextView) view.findViewById(R.id.dslv_text);
          holder.tvIsNew = (TextView) view.findViewById(R.id.category_new_feeds_count_text_view);
          holder.divider = (FrameLayout) view.findViewById(R.id.divider);
          holder.btnRemove = (ImageView) view.findViewById(R.id.disable_button);
          view.setTag(holder);
        } else {
          holder = (FeedHolder) view.getTag();
        }
        if (item.feed.isNew()) {
          holder.tvIsNew.setVisibility(View.VISIBLE);
          holder.tvIsNew.setText(mContext.getString(R.string.str_is_new));
        } else {
          holder.tvIsNew.setVisibility(View.GONE);
        }
        // Enabled rows occupy positions 1 to E, so position E is the last enabled row and loses
        // its divider.
        if (position == mEnabledList.size()) {
          holder.divider.setVisibility(View.GONE);
        } else {
          holder.divider.setVisibility(View.VISIBLE);
        }
        holder.tvTitle.setText(item.feed.getTitle());
        holder.position = position;
        // Records where this feed is drawn, for getSocialFeedPosition.
        if (-2 == mCategory.getId()) {
          mSocialFeedPos.put(item.feed.getId(), position);
        }

        // While a request is pending, the button shows the spinner and ignores clicks, so a second
        // tap cannot queue a duplicate operation.
        switch (item.state) {
          case Item.ITEM_STATE_LOADING:
            holder.btnRemove.setOnClickListener(null);
            startLoadingAnim(holder.btnRemove);
            break;
          default:

            holder.btnRemove.setImageResource(R.drawable.remove_button_bg);
            holder.btnRemove.setOnClickListener(new DisableClickListener(item, view, position));
            break;
        }
        // Each time the row is bound, the feed's position is overwritten with its list position.
        item.feed.setPosition(position);
      }
      break;

      case SECTION_DISABLED: {
        final Item item = getItem(position);
        FeedDisabledHolder holder;

        if (view == null) {
          holder = new FeedDisabledHolder();
          view = mLayoutInflater.inflate(R.layout.layout_feed_section_header_select, parent, false);
          holder.tvTitle = (TextView) view.findViewById(R.id.category_title_text_view);
          holder.tvDescription = (TextView) view.findViewById(R.id.category_descr_text_view);
          holder.tvIsNew = (TextView) view.findViewById(R.id.feed_new_feeds_count_text_view);
          holder.tvFollowers = (TextView) view.findViewById(R.id.category_followers_text_view);
          holder.ivIcon = (ImageView) view.findViewById(R.id.category_image_view);
          holder.btnAdd = (ImageView) view.findViewById(R.id.iv_add);
          view.setTag(holder);

          // Nothing else in this adapter shows this view, so recycled disabled rows keep it
          // hidden.
          holder.tvFollowers.setVisibility(View.GONE);
        } else {
          holder = (FeedDisabledHolder) view.getTag();
        }
        if (item.feed.isNew()) {
          holder.tvIsNew.setVisibility(View.VISIBLE);
        } else {
          holder.tvIsNew.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(item.feed.getTitle());

        holder.tvDescription.setText(item.feed.getDescription());

        holder.position = position;
        holder.btnAdd.setOnClickListener(new EnableClickListener(item, view, position));
        // For category -2, the icon comes from bundled drawables for the three listed ids. Other
        // categories load the feed's icon file from the media host with the shared image options.
        if (-2 == mCategory.getId()) {
          String id = item.feed.getId();
          mSocialFeedPos.put(id, position);
          if ("vk-oauth".equals(id)) {
            holder.ivIcon.setImageResource(R.drawable.vk_icon);
          }  else if ("facebook".equals(id)) {
            holder.ivIcon.setImageResource(R.drawable.fb_icon);
          } else if ("twitter".equals(id)) {
            holder.ivIcon.setImageResource(R.drawable.tw_icon);
          }
        } else {
          ImageLoader.getInstance().displayImage(
              "http://img.feeds.example/media/" + item.feed.getIcon(), holder.ivIcon,
              mImageLoadOptions);
        }
        holder.ivIcon.setVisibility(View.VISIBLE);
        holder.position = position;
        item.feed.setPosition(position);
        holder.btnAdd.setTag(holder);

        // Replaces the listener assigned above: null while loading, otherwise a fresh
        // EnableClickListener.
        switch (item.state) {
          case Item.ITEM_STATE_LOADING:
            startLoadingAnim(holder.btnAdd);
            holder.btnAdd.setOnClickListener(null);
            holder.btnAdd.setScaleType(ImageView.ScaleType.FIT_XY);
            break;
          default:
            holder.btnAdd.setImageResource(R.drawable.green_checkbox_image);
            holder.btnAdd.setOnClickListener(new EnableClickListener(item, view, position));
            holder.btnAdd.setScaleType(ImageView.ScaleType.CENTER);
            break;
        }
      }
      break;

      default:
        break;
    }
    return view;
  }

  /**
   * Swaps in the preloader drawable, which must be an animation list for the cast to succeed. stop
   * and start are posted to the view's queue. Stopping first matters because
   * AnimationDrawable.start does nothing while the animation is already running, so a reused row
   * restarts from the first frame.
   */
  private void startLoadingAnim(ImageView btnRemove) {
    btnRemove.setImageResource(R.drawable.preloader);
    btnRemove.setScaleType(ImageView.ScaleType.FIT_XY);
    final AnimationDrawable loadingAnimation = (AnimationDrawable)btnRemove.getDrawable();
    btnRemove.post(new Runnable() {
      @Override
      public void run() {
        loadingAnimation.stop();
        loadingAnimation.start();
      }
    });
  }

  /**
   * Notifies the announces listener if one is set. It then starts UpdatePosAsync with a copy of
   * the enabled list, so later edits to mEnabledList do not change the task's argument.
   */
  void updatePosition() {
    if (this.mChangedListener != null) {
      this.mChangedListener.categoryChanged();
    }
    new UpdatePosAsync().execute(new List[] { new ArrayList<Item>(mEnabledList) });
  }


  /**
   * Sorts disabled items by descending disable position, with items lacking a feed placed at the
   * end. For example, disable positions 1, 7, 3 become 7, 3, 1.
   */
  private void sortPositions() {
    Collections.sort(this.mDisabledList, new Comparator<Item>() {
      @Override
      public int compare(Item lhs, Item rhs) {
        if (lhs.feed == null && rhs.feed == null) {
          return 0;
        }
        if (lhs.feed == null) {
          return 1;
        }
        if (rhs.feed == null) {
          return -1;
        }
        if (lhs.feed.getDisablePos() > rhs.feed.getDisablePos()) {
          return -1;
        }
        if (lhs.feed.getDisablePos() < rhs.feed.getDisablePos()) {
          return 1;
        }
        return 0;
      }
    });
  }


  /**
   * Returns the index just past the last enabled item; addItem uses it as the target row before
   * the section grows.
   */
  private int getNewPosition() {
    return mEnabledList.size();
  }

  /**
   * first and second are list positions, and both must be enabled rows; enabled row p is
   * mEnabledList index p - 1. For example, with [A, B, C], move(1, 3) removes A and inserts it at
   * index 2, giving [B, C, A]. Every feed is then written back with 1-based positions: B=1, C=2,
   * A=3. The local isChanged shadows the field, which is set through setIsChanged.
   */
  public boolean move(int first, int second) {
    boolean isChanged = false;
    if (mEnabledList.size() == 0) {
      isChanged = false;
    } else if (first == second) {
      isChanged = false;
    } else if (getItemViewType(second) != SECTION_ENABLED || getItemViewType(first) != SECTION_ENABLED) {
      isChanged = false;
    } else {
      final Item item = mEnabledList.get(first - 1);
      mEnabledList.remove(first - 1);
      mEnabledList.add(second - 1, item);
      int size = mEnabledList.size();
      for (int i = 0; i < size; i++) {
        final Item enabledItem = mEnabledList.get(i);
        ContentValues cv = new ContentValues();
        cv.put("feedId", enabledItem.feed.getId());
        cv.put("position", i + 1);

        // Issues one provider update per enabled feed, matched by feedId, so each move rewrites
        // all E positions, not just the two rows touched.
        mContext.getContentResolver()
            .update(
                DBProvider.CONTENT_URI_FEED,
                cv,
                String.format("%s = ?", "feedId"),
                new String[] { cv.getAsString("feedId") });
      }
      setIsChanged(true);
      isChanged = true;
    }
    return isChanged;
  }

  /**
   * Wraps a Feed with a UI state: LOADING draws the spinner, the other states draw the action
   * button, and addItem sets HEIGHT_0. Item does not override equals or hashCode, so mIdMap keys
   * items by identity.
   */
  public class Item {
    public Feed feed;
    public static final int ITEM_STATE_NORMAL = 0;
    public static final int ITEM_STATE_ADDED = 1;
    public static final int ITEM_STATE_REMOVED = 2;
    public static final int ITEM_STATE_LOADING = 3;
    public static final int ITEM_STATE_HEIGHT_0 = 4;
    int state = 0;

    /**
     * Distinguishes the header placeholders ("selected", "other") from feed items, which get
     * "non".
     */
    private final String header;

    public Item() {
      header = "non";
    }

    public Item(String str) {
      header = str;
    }

  }

  /**
   * A pending enable or disable request. It waits in changeItemTaskQueue until the receiver either
   * drops it on error or polls it on success.
   */
  private class ChangeItemTask {
    public Item item;
    public boolean toEnable;

    public ChangeItemTask(Item item, boolean toEnable) {
      this.item = item;
      this.toEnable = toEnable;
    }
  }

  /**
   * Asks the change listener to insert the item at the first row of its target section, computed
   * before insertion. Enabling targets E + 1, just after the last enabled row. Disabling targets
   * the first disabled row: E + 2 when enabled rows exist, otherwise 1. For example, with 3
   * enabled rows a disabled item goes to row 5.
   */
  public void addItem(Item item, boolean isEnable) {
    if (isEnable) {
      int enableSize = getNewPosition();
      feedChangeListener.add(item, enableSize + 1);

    } else {
      int enableSize = mEnabledList.size();
      int addPosition = 1;
      if (mEnabledList.size() > 0) addPosition++;
      feedChangeListener.add(item, enableSize + addPosition);
      sortPositions();
    }
    item.state = Item.ITEM_STATE_HEIGHT_0;
    updatePosition();
  }

  /**
   * onPreExecute sets the isChanged field directly, bypassing setIsChanged and its operation 10.
   * doInBackground returns 0 without reading the list, so onPostExecute sets mCountEnabled to 0 on
   * the UI thread.
   */
  class UpdatePosAsync extends AsyncTask<List<Item>, Void, Integer> {

    @Override
    protected void onPreExecute() {
      isChanged = true;
    }

    @Override
    protected Integer doInBackground(List<Item>... params) {

      int countEnabled = 0;
      return countEnabled;
    }

    @Override
    protected void onPostExecute(Integer res) {
      mCountEnabled = res;
    }

  }

  private BroadcastReceiver mReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      // Reads the operation code of the reply. When the extra is absent the code is -1, which
      // falls through to the default branch.
      final int operation = intent.getIntExtra("INTENT_OPERATION", -1);
      switch (operation) {
        case 7: {
          final Feed feed =
              (Feed) intent.getSerializableExtra("FEED");
          final Item[] item = {null};
          final boolean[] toEnable = {false};
          feed.getPosition();
          L.d(" receiver");
          int position = 0;

          int sizeEnabled = mEnabledList.size();
          if (sizeEnabled > 0) position++;
          AnnouncesActivity.isChanged = true;
          // A missing IS_ERROR extra counts as an error.
          final boolean isError = intent.getBooleanExtra("IS_ERROR", true);
          // Looks the feed up among enabled items first, then among disabled ones, matching with
          // Feed.equals rather than identity. toEnable records where it was found: false among
          // enabled rows, true among disabled rows.
          if (item[0] == null) {
            for (int i = 0; i < sizeEnabled; i++) {
              if (mEnabledList.get(i).feed.equals(feed)) {
                item[0] = mEnabledList.get(i);
                position += i;
                toEnable[0] = false;
                break;
              }
            }
          }
          if (item[0] == null) {
            position += sizeEnabled + 1;

            int sizeDisabled = mDisabledList.size();
            for (int i = 0; i < sizeDisabled; i++) {
              if (mDisabledList.get(i).feed.equals(feed)) {
                item[0] = mDisabledList.get(i);
                position += i;
                toEnable[0] = true;
                break;
              }
            }
          }
          // On failure the spinner is reset to the normal state and a toast is shown. The task
          // queued by enableItem or disableItem for this feed is removed here.
          if (isError) {
            // Drops only the first queued task for this feed; any later tasks for it stay queued.
            for (Iterator<ChangeItemTask> it = changeItemTaskQueue.iterator(); it.hasNext();) {
              if (it.next().item.feed.equals(feed)) {
                it.remove();
                break;
              }
            }
            if (item[0] != null) {
              isAnimation = false;
              item[0].state = Item.ITEM_STATE_NORMAL;
              Toast.makeText(
                  mContext,
                  !item[0].feed.getEnabled().isEnabled() ? R.string.can_t_unselected_feed : R.string.can_t_selected_feed,
                  Toast.LENGTH_SHORT).show();
              // Restores the flag that enableItem or disableItem had set: an item still in the
              // disabled list goes back to FALSE, and one in the enabled list goes back to TRUE.
              // The toast above picks its message from the flag before this restore, so a failed
              // enable shows can_t_selected_feed.
              item[0].feed.setEnabled(toEnable[0] ? Feed.Enabled.FALSE : Feed.Enabled.TRUE);
              notifyDataSetChanged();
            }
          } else {
            // Replies are paired with queued tasks in FIFO order. The oldest task's row is looked
            // up and removed through changeItem, whose callback re-adds the parked Item that
            // matches the received feed.
            if (!changeItemTaskQueue.isEmpty()) {
              L.d(" removing ");
              ChangeItemTask changeItemTask = changeItemTaskQueue.poll();
              int lastPosition = getPositionByFeed(changeItemTask.item.feed);
              L.d(lastPosition + "");
              if (lastPosition != -1) {
                changeItem(lastPosition, feed, item, toEnable);
              }
            }
          }
        }
        break;

        // Handles the reply to loadFeedsFromInternet. It reloads from storage, shows the empty
        // view if nothing came back and hides the action bar spinner. It also zeroes the
        // category's new-feed count and persists it via Category.updateCategory with "newCount" on
        // a separate thread.
        case 13:

          if (mCategory.getId() != -2) {
            showFeeds(mCategory.getId());
            if (mEnabledList.isEmpty() && mDisabledList.isEmpty()) {
              if (mShowProgressListener != null) mShowProgressListener.showEmptyView();
            }
            mShowProgressListener.showActionBarProgress(false);
            mCategory.setNewFeedsCount(0);
            Thread thread = (new Thread(new Runnable() {
              @Override
              public void run() {
                Category.updateCategory(mContext, mCategory, "newCount");
              }
            }));
            thread.start();
          }
          break;

        default:
          break;
      }
    }

  };

  /**
   * Scans every row, skipping headers, and returns the first list position whose item has an equal
   * feed, or -1 if none does.
   */
  private int getPositionByFeed(Feed feed) {
    final int size = getCount();
    for (int i = 0; i < size; i++) {
      int type = getItemViewType(i);
      if (type == SECTION_DISABLED || type == SECTION_ENABLED) {
        if (feed.equals( getItem(i).feed) ) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Returns a stable id for change animations. Items and the two header placeholders map to the
   * position they held at the last reIdMapObjects call, so an Item keeps its id while rows shift.
   * A row never mapped there yields null, and unboxing it throws NullPointerException.
   */
  public long getItemIdForAnimation(int position) {
    int type  = getItemViewType(position);
    return  type == SECTION_DISABLED || type == SECTION_ENABLED ? mIdMap.get(getItem(position)) : type == SECTION_HEADER_SELECTED ? mIdMap.get(mHeaderSelected) : mIdMap.get(mHeaderOther);
  }
  private HashMap<Item, Integer> mIdMap = new HashMap<Item, Integer>();

  /**
   * The map is cleared first so removed items drop out. Header placeholders are created once and
   * reused, so their ids stay keyed to the same objects across rebuilds.
   */
  public void reIdMapObjects() {
    mIdMap.clear();
    for (int i = 0; i < getCount(); i++) {
      int type = getItemViewType(i);
      if (type == SECTION_DISABLED || type == SECTION_ENABLED) {
        mIdMap.put(getItem(i), i);
      } else if (type == SECTION_HEADER_SELECTED) {
        if (mHeaderSelected == null) mHeaderSelected = new Item("selected");
        mIdMap.put(mHeaderSelected, i);
      } else if (type == SECTION_HEADER_OTHER) {
        if (mHeaderOther == null) mHeaderOther = new Item("other");
        mIdMap.put(mHeaderOther, i);
      }
    };
  }

  private Item mHeaderSelected;
  private Item mHeaderOther;

  /**
   * Enabled items are appended to mEnabledList, and disabled items go to the head of
   * mDisabledList. The position argument is not read; the resulting placement matches the targets
   * addItem computes.
   */
  public void insert(Item item, int position) {
    if (item.feed.getEnabled().isEnabled()) {
      mEnabledList.add(item);
    } else {
      mDisabledList.add(0, item);
    }
  }

  private Queue<ChangeItemTask> changeItemTaskQueue = new LinkedList<ChangeItemTask>();
  /**
   * Position 0 is the selected header when enabled rows exist, otherwise the other header. For
   * later positions, after skipping that header, subtracting E gives a negative value for enabled
   * rows, zero for the other header and a positive value for disabled rows. For example, with E =
   * 2, positions 1 and 2 are enabled, 3 is the other header, and 4 onward are disabled.
   */
  @Override
  public int getItemViewType(int position) {
    int sizeEnabled = mEnabledList.size();
    if (position == 0) {
      return sizeEnabled > 0 ? SECTION_HEADER_SELECTED : SECTION_HEADER_OTHER;
    }

    if (sizeEnabled > 0) position--;

    position -= sizeEnabled;
    if (position == 0) {
      return SECTION_HEADER_OTHER;
    }
    if (position < 0) {
      return SECTION_ENABLED;
    }
    return SECTION_DISABLED;
  }

  /**
   * Returns the draggable range as list positions {0, E + 1}, from the selected header to the row
   * just after the last enabled one. For example, 3 enabled rows give {0, 4}, and no enabled rows
   * give {0, 0}.
   */
  @Override
  public int[] getStartAndEndMovedElement() {
    int[] pos = {0, 0};
    if (mEnabledList.size() == 0) {
      return pos;
    }
    pos[0] = 0;
    pos[1] = pos[0] + mEnabledList.size() + 1;
    return pos;
  }

  public IOnCheckFeedListener getOnEnableSocialFeedListener() {
    return mOnEnableSocialFeedListener;
  }

  public void setOnEnableSocialFeedListener(IOnCheckFeedListener onEnableSocialFeedListener) {
    this.mOnEnableSocialFeedListener = onEnableSocialFeedListener;
  }

  /**
   * Must be set before a later showFeeds call whose enabled signature differs, because showFeeds
   * calls categoryChanged without a null check; updatePosition does check.
   */
  public void setOnChangedListener(AnnouncesActivity.IOnAnnouncesChangedListener changedListener) {
    mChangedListener = changedListener;
  }



  /**
   * Must be set before update runs, because showFeeds and the operation 13 branch call
   * showProgress and showActionBarProgress without a null check.
   */
  public void setShowProgressListener(ShowProgressListener progressListener) {
    this.mShowProgressListener = progressListener;
  }


  /**
   * Callbacks for the hosting screen: showProgress for the empty initial state,
   * showActionBarProgress around the network refresh, and showEmptyView when a refresh leaves both
   * sections empty.
   */
  public static interface ShowProgressListener {

    void showProgress(boolean isShow);

    void showActionBarProgress(boolean b);

    void showEmptyView();
  }

}
