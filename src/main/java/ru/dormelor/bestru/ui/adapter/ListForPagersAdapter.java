/*
 * Feeds a pinned-section ListView with category title rows (type 0) and feed rows (types 1 to 4),
 * where titles are pinned, non-clickable headers and each feed row holds a horizontal pager whose
 * adapter class depends on the row type. update() reloads the item map on a worker thread through
 * the loader, then posts setData and the feed refreshes to the Handler, and onDestroy stops
 * further posts. Helper methods convert between spinner indices (counting only titles), list
 * positions and feed ids. The adapter also owns a popup button that scrolls the list to its last
 * row, and a showcase hint.
 */
package ru.dormelor.bestru.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import anews.com.R;

import com.github.espiandev.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.CategoriesListForPagerLoader;
import ru.dormelor.bestru.ui.adapter.items.FeedItem;
import ru.dormelor.bestru.ui.adapter.items.ListItem;
import ru.dormelor.bestru.ui.adapter.items.TitleItem;
import ru.dormelor.bestru.ui.fragment.AnnouncesListFragment;
import ru.dormelor.bestru.ui.view.OPPListView;
import ru.dormelor.bestru.ui.view.OPPViewPager;
import ru.dormelor.bestru.ui.view.PinnedSectionListView;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.FontUtils;
import ru.dormelor.bestru.utill.ViewUtil;

public class ListForPagersAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {

    public static final String TAG = ListForPagersAdapter.class.getSimpleName();
    /**
     * Rows in the iteration order of the map given to setData; setData clears and refills it.
     */
    private List<ListItem> mItemList;
    private LayoutInflater mInflater;
    final FragmentActivity activity;
    /**
     * Once true, runSafelyOnUiThread stops posting, so results of a running update() are dropped.
     */
    Boolean mIsDestroyed = false;
    /**
     * Created without a Looper argument, so it posts to the thread that built the adapter; that
     * thread must therefore be the main thread.
     */
    Handler mHandler = new Handler();
    private User mUser;
    private PopupWindow popup;
    private boolean setBool = true;
    private OPPListView mAnnouncesList;
    private FeedItem mLastTouchFeedItem;
    private ShowcaseView.ConfigOptions configCouch;
    /**
     * Set by setCouchVisible and cleared the first time a title whose category id is not -1 is
     * bound.
     */
    private boolean couchVisible = false;
    /**
     * The user's region, read again on each setData; titles of other regions get a region badge.
     */
    private String mRegion = "";
    private IOnChangeStateLoadingListener mLoadingListener;
    /**
     * Last map returned by the loader; it is handed back to the loader on the next update() and
     * replaced from the worker thread.
     */
    private Map<String, ListItem> mItems;

    /**
     * Builds the popup once, at construction; the button's listener reads popup only when clicked,
     * after it has been assigned below.
     */
    public ListForPagersAdapter(final FragmentActivity context,
            boolean syncWithServer, OPPListView announcesList) {
        mItemList = new ArrayList<ListItem>();
        activity = context;
        mUser = User.getInstance(context);
        mAnnouncesList = announcesList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Button btnMoveToFav = (Button) mInflater.inflate(
                R.layout.popup_favorites, null);
        btnMoveToFav.setTypeface(FontUtils.getRobotoFont(context));
        btnMoveToFav.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closes the popup first, so the list scrolls with nothing covering it.
                popup.dismiss();
                // Scroll the list down to its last row
                final int lastPos = mAnnouncesList.getCount()-1;
                // Lists with 0 or 1 rows are not scrolled; with 10 rows the target is row 9.
                if(lastPos>0){
                    mAnnouncesList.smoothScrollToPosition(lastPos);
                }
            }
        });
        popup = new PopupWindow(btnMoveToFav, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(btnMoveToFav);
        
    }
    
    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public ListItem getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        
        // Positions past the end give -1, which matches no case in getView.
        return (position < getCount()) ? getItem(position).getItemType() : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover types 0 to 4 so ListView can keep one recycle pool per type; this is what
        // lets initItem cast a recycled view's tag and pager adapter safely.
        return 5;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows report disabled, so they take no clicks.
        return getItemViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ListItem item = getItem(position);
        // A type outside 0 to 4 returns convertView unchanged.
        switch (type) {
            case 0:
                TitleItem titleItem = (TitleItem) item;
                convertView = initTitleView(titleItem, position, convertView,
                        parent);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                FeedItem feedItem = (FeedItem) item;
                convertView = initItem(convertView, parent, feedItem, type);
                break;
        }
        return convertView;
    }

    @SuppressLint("DefaultLocale")
    private View initTitleView(TitleItem item, int pos, View convertView,
            ViewGroup parent) {
        TitleHolder holder;
        if (convertView == null) {
            holder = new TitleHolder();
            convertView = mInflater.inflate(R.layout.list_row_channel, parent,
                    false);
            holder.title = (TextView) convertView
                    .findViewById(R.id.list_row_channel_tv_category_name);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }

        TitleItem titleItem = item;
        Category category = titleItem.getCategory();
        // The hint flag drops as soon as a real category title (id other than -1) is shown.
        if (couchVisible && category.getId() != -1) {
            couchVisible = false;
        }
        Category itemCat = titleItem.getCategory();
        // The badge is skipped for the user's own region and for "default_region"; a title "News"
        // in region "en" otherwise shows "News / EN".
        if ((mRegion.equals(itemCat.getRegion())) || (itemCat.getRegion().equals("default_region"))) {
            holder.title.setText(itemCat.getTitle());
        } else {
            String badge = itemCat.getRegion().toUpperCase(Locale.getDefault());
            holder.title.setText(itemCat.getTitle() + " / " + badge);
        }

        return convertView;
    }

    static class TitleHolder {
        TextView title;
       
    }

    /**
     * Inflates and configures the pager only when there is no view to reuse; a reused view keeps
     * its pager and adapter, which are then rebound to the new feed through updateAdapter.
     */
    private View initItem(View convertView, ViewGroup parent,
            final FeedItem feedItem, int type) {
        OPPViewPager viewPager;
        View newButton;
        final FeedItemHolder holder;
        AbsAnnouncePagerAdapter announcePagerAdapter = null;
        if (convertView == null) {
            int countVisiblePages = 0;
            viewPager = null;
            newButton = null;
            // Pages an announce adapter keeps visible: column count plus 2, so 3 columns give 5.
            countVisiblePages = activity.getResources().getInteger(
                    R.integer.announce_column_count) + 2;
            switch (type) {
                case 1:
                    float mDisplayWidth;
                    mDisplayWidth = ViewUtil.getDisplayWidth(activity);
                    convertView = mInflater.inflate(
                            R.layout.view_announce_pager, parent, false);
                    viewPager = (OPPViewPager) convertView
                            .findViewById(R.id.view_announce_pager_pv);
                    newButton = convertView
                            .findViewById(R.id.view_announce_pager_iv_new);
                    announcePagerAdapter = new AnnouncePagerAdapter(activity,
                            feedItem.getCategory(), feedItem.getFeed(),
                            countVisiblePages, false);
                    viewPager.setPageMargin(ViewUtil.convertDpToPixel(activity,
                            2));
                    int columnCount = activity.getResources().getInteger(
                            R.integer.announce_column_count);
                    viewPager.setOffscreenPageLimit(1);
                    viewPager.setOffsetPageStep(columnCount);
                    if (AppUtil.isTabletLayout(activity)) {
                        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                        // On tablets the row height follows the column width at a 1.5 ratio; a
                        // 1200 px display with 3 columns gives 1200 / 3 / 1.5 = 266 px.
                        lp.height = (int) ((mDisplayWidth / columnCount) / 1.5f);
                        viewPager.setLayoutParams(lp);
                    }
                    break;
                case 2:
                    mDisplayWidth = ViewUtil.getDisplayWidth(activity);
                    convertView = mInflater
                            .inflate(R.layout.view_top_pager, parent, false);
                    viewPager = (OPPViewPager) convertView
                            .findViewById(R.id.view_announce_pager_pv);
                    newButton = convertView
                            .findViewById(R.id.view_announce_pager_iv_new);
                    // Header rows use a fixed 5 visible pages, not the column-based count.
                    int topCountVisiblePages = 5;
                    announcePagerAdapter = new HeaderPageAdapter(activity,
                            feedItem.getCategory(), topCountVisiblePages);
                    // The header column count sets the page step, but on tablets the height is
                    // computed from the announce column count instead.
                    columnCount = activity.getResources().getInteger(
                            R.integer.header_column_count);
                    viewPager.setOffscreenPageLimit(1);
                    viewPager.setOffsetPageStep(columnCount);
                    if (AppUtil.isTabletLayout(activity)) {
                        columnCount = activity.getResources().getInteger(
                                R.integer.announce_column_count);
                        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                        // Header pager is twice as tall as an announce row
                        lp.height = (int) (((mDisplayWidth / columnCount) / 1.5f) * 2);
                        viewPager.setLayoutParams(lp);
                    }
                    break;
                case 3:
                    mDisplayWidth = ViewUtil.getDisplayWidth(activity);
                    convertView = mInflater.inflate(
                            R.layout.view_social_announce_pager, parent, false);
                    viewPager = (OPPViewPager) convertView
                            .findViewById(R.id.view_announce_pager_pv);
                    newButton = convertView
                            .findViewById(R.id.view_announce_pager_iv_new);
                    announcePagerAdapter = new SocialPagerAdapter(activity,
                            feedItem.getCategory(), feedItem.getFeed(),
                            countVisiblePages);
                    viewPager.setPageMargin(ViewUtil.convertDpToPixel(activity,
                            2));
                    columnCount = activity.getResources().getInteger(
                            R.integer.announce_column_count);
                    viewPager.setOffscreenPageLimit(1);
                    viewPager.setOffsetPageStep(columnCount);
                    if (AppUtil.isTabletLayout(activity)) {
                        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                        lp.height = (int) ((mDisplayWidth / columnCount) / 1.5f);
                        viewPager.setLayoutParams(lp);
                    }
                    break;
                case 4:
                    mDisplayWidth = ViewUtil.getDisplayWidth(activity);
                    convertView = mInflater.inflate(
                            R.layout.view_announce_pager, parent, false);
                    viewPager = (OPPViewPager) convertView
                            .findViewById(R.id.view_announce_pager_pv);
                    newButton = convertView
                            .findViewById(R.id.view_announce_pager_iv_new);
                    announcePagerAdapter = new FavoritePagerAdapter(activity,
                            feedItem.getCategory(), feedItem.getFeed(),
                            countVisiblePages, false);
                    viewPager.setPageMargin(ViewUtil.convertDpToPixel(activity,
                            2));
                    columnCount = activity.getResources().getInteger(
                            R.integer.announce_column_count);
                    viewPager.setOffscreenPageLimit(1);
                    viewPager.setOffsetPageStep(columnCount);
                    if (AppUtil.isTabletLayout(activity)) {
                        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                        lp.height = (int) ((mDisplayWidth / columnCount) / 1.5f);
                        viewPager.setLayoutParams(lp);
                    }
                    break;
            }

            // Runs after the switch, so this margin replaces the 2 dp margin set in cases 1, 3 and
            // 4.
            int pageMargin = (int) activity.getResources().getDimension(
                    R.dimen.page_margin);
            viewPager.setPageMargin(pageMargin);

            holder = new FeedItemHolder();
            holder.viewPager = viewPager;
            holder.newButton = newButton;
            convertView.setTag(holder);
            // The pager adapter is attached only here; reused views keep the one they already
            // have.
            holder.viewPager.setAdapter(announcePagerAdapter);

        } else {
            holder = (FeedItemHolder) convertView.getTag();
            // Safe cast because ListView only hands back a view of the same type, whose pager got
            // an AbsAnnouncePagerAdapter subclass when created.
            announcePagerAdapter = (AbsAnnouncePagerAdapter) holder.viewPager
                    .getAdapter();
        }
        // The listener is replaced on every bind so it refers to the feed now shown in this reused
        // view; returning false leaves the pager's own swipe handling intact.
        holder.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FeedItem curFeed = FeedItem.getLastTouchFeedItem();
                    if (curFeed == null
                            || !curFeed.contains(feedItem.getFeed())) {
                        // The shared last-touched item changes only when the touched feed is not
                        // already part of it.
                        FeedItem.setLastTouchFeedItem(feedItem);
                    }
                }
                return false;
            }

        });
        // Stores the current views on the feed item; scrollFeddItemIfExust later reaches the pager
        // through it.
        feedItem.setNewButton(holder.newButton);
        feedItem.setPager(holder.viewPager);

        updateAdapter(feedItem, announcePagerAdapter);
        return convertView;

    }

    private static class FeedItemHolder {
        OPPViewPager viewPager;
        public View newButton;
       
    }

    /**
     * Links the feed to the adapter before initAdapter, so the adapter is rebuilt for whichever
     * feed the row now shows.
     */
    void updateAdapter(FeedItem feedItem, AbsAnnouncePagerAdapter adapter) {
        feedItem.setAdapter(adapter);
        adapter.initAdapter(feedItem, true);
    }

    /**
     * A null or empty map leaves the list empty; the region is refreshed before the list is
     * redrawn.
     */
    public void setData(Map<String, ListItem> items) {
        mItemList.clear();
        if (items != null && items.size() > 0) {
            mItemList.addAll(items.values());
        }
        
            mRegion = mUser.getRegion();
        
        notifyDataSetChanged();
    }

    /** Told when update() starts and ends loading (the older announces screen). */
    public void setListener(IOnChangeStateLoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Reads the categories and feeds again from the database (notify: a changed subscription is
     * shown even when no load follows) and, with fromServer, loads every feed from the web.
     */
    public void update(final boolean notify, final boolean fromServer) {
        // Start is reported on the calling thread, before the worker thread starts.
        if (mLoadingListener != null) {
            mLoadingListener.onStartLoad();
        }
        final Bundle bundle = new Bundle();
        bundle.putBoolean("updateFromDB", true);
        bundle.putBoolean("updateFromWeb", fromServer);
        // The loader's loadInBackground runs directly on this plain thread, with no LoaderManager
        // involved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, ListItem> items =
                        new CategoriesListForPagerLoader(activity, mItems, bundle).loadInBackground();
                mItems = items;
                // The UI refresh is posted before any web loading, so database contents appear
                // first; with fromServer false the feeds are also told to refresh from the
                // database.
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData(items);
                        FeedItem.updateAllFeedsFromDb(items, !fromServer);
                    }
                });
                // The web load runs on this worker thread, after the database results have been
                // posted.
                if (fromServer) {
                    AnnouncesListFragment.updateAllFeedsFromWeb(activity, items);
                }
                // The Handler runs posts in order, so finish comes after the setData post; if the
                // adapter was destroyed meanwhile, onFinishLoad is never called.
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingListener != null) {
                            mLoadingListener.onFinishLoad();
                        }
                    }
                });
            }
        }).start();
    }

    /** Shows the feed's announce the older full news screen came back from. */
    public void updateFeed(ICategoryElement category, FeedElement feed, String announceId,
            boolean wasLoad, int position) {
        if (feed != null) {
            // position is passed on as the page to scroll that feed's pager to.
            scrollFeddItemIfExust(feed.getKey(), position, activity);
        }
    }

    /** From now on, work posted to the list is dropped. */
    public void onDestroy() {
        mIsDestroyed = true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

 
    /**
     * Counts only title rows; for rows [title, feed, feed, title, feed], spinner index 1 gives
     * list position 3, and an index past the last title gives 0.
     */
    public int getCategoryPosBySpinnerPos(int spinPos) {
        int catPos = 0;
        int curPos = 0;
        for (ListItem item : mItemList) {
            if (item.getItemType() == 0) {
                if (catPos == spinPos) {
                    return curPos;
                }
                catPos++;
            }
            curPos++;
        }
        return 0;
    }

   

    /**
     * Reverse of getCategoryPosBySpinnerPos: list position 3 in the same example gives 1, and any
     * position that is not a title gives 0.
     */
    public int getSpinnerPosByAllPos(int pos) {
        int catPos = 0;
        int curPos = 0;
        for (ListItem item : mItemList) {
            if (item.getItemType() == 0) {
                if (curPos == pos) {
                    return catPos;
                }
                catPos++;
            }
            curPos++;
        }
        return 0;
    }

    /**
     * Only types 1 and 3 are searched, so feeds in header (2) or type-4 rows are not found and
     * give -1.
     */
    public int getPosByFeedPosition(String feedId) {
        int pos = 0;
        for (ListItem item : mItemList) {
            if (item.getItemType() == 1 || item.getItemType() == 3) {
                if (((FeedItem) item).getFeed().getId().equals(feedId)) {
                    return pos;
                }
            }
            pos++;
        }
        return -1;
    }

    /**
     * Any non-title row may match, and only the first match is moved; its page-change listener is
     * removed before the new position is set.
     */
    public void scrollFeddItemIfExust(String feedId, int scrollTo,
            Context context) {
        for (ListItem item : mItemList) {
            if (item.getItemType() != 0) {
                if (((FeedItem) item).getFeed().getId().equals(feedId)) {
                    ((FeedItem) item).getPager().setOnPageChangeListener(null);
                    ((FeedItem) item).setCurrentPosition(scrollTo, context);
                    break;
                }
            }
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Category titles are pinned
        return viewType == 0;
    }

    /**
     * The flag is checked when posting, not when running, so a runnable posted just before
     * onDestroy still runs.
     */
    void runSafelyOnUiThread(Runnable runner) {
        if (!mIsDestroyed)
            mHandler.post(runner);
    }

    public void showPopup() {
        // The x offset is half of the width stored in the popup; y comes from a dimension
        // resource.
        int OFFSET_X = popup.getWidth() / 2;
        int OFFSET_Y = (int) activity.getResources().getDimension(
                R.dimen.popup_favorites_pos_y);
        popup.showAtLocation(mAnnouncesList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, OFFSET_X, OFFSET_Y);
        // Closes the popup after 5000 ms if it is still showing; any exception from dismissing is
        // ignored.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, 5000);
    }

   
    /**
     * Stores the options that showCouch passes to the showcase view.
     */
    public void setCouchVisible(boolean couchVisible, ShowcaseView.ConfigOptions configCouch) {
        this.couchVisible = couchVisible;
        this.configCouch = configCouch;
    }
    
    public void showCouch() {
        // The showcase is placed at the centre of the display.
        final ShowcaseView s = ShowcaseView.insertShowcaseView(activity, activity.getResources().getString(R.string.str_couch_null), activity.getResources().getString(R.string.str_couch_swipe), ViewUtil.getDisplayWidth(activity)/2, ViewUtil.getDisplayHeight(activity)/2, configCouch);
        final int offsetX = 50;
        
       
        // The array is never filled, so both gesture y coordinates are 0; with a 1080 px width the
        // gesture runs from x -540 to 490.
        final int[] location = new int[2];
        s.animateGestureTwice(-ViewUtil.getDisplayWidth(activity)/2, location[1], ViewUtil.getDisplayWidth(activity)/2-offsetX, location[1]);
        s.setButton(R.drawable.btn_red, activity.getResources().getString(R.string.str_btn_end));
        // The button only hides the showcase.
        s.overrideButtonClick(new View.OnClickListener() {
            public void onClick(View v) {
              
                s.hide();
            }
        });

    }
   

}
