/*
 * An Android list adapter for editing categories, showing enabled categories first and disabled
 * ones after them as one flat list, where a position below the enabled count reads from the
 * enabled list. Row click listeners switch a category on or off, mark its item as loading (state
 * 3) and run a database sync through DBExecutor, which broadcasts "update_category" and may queue
 * a data-manager operation. move reorders the enabled list, and UpdatePosAsync then writes each
 * category's position and recounts the enabled feeds into mCountEnabled. notifyDataSetChanged
 * first tells an optional NotifyListener, then refreshes the base adapter.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DBExecutor;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.sync.SyncHelper;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.fragment.CatalogCategoriesFragment;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.CookieUtil;

public class CheckCategoriesAdapter extends AnimatedAddRemoveAdapter implements IMergeAdapter {
    /**
     * List views sort recycled views by type, so this count must be larger than the largest type
     * that getItemViewType returns, which is 3.
     */
    private static final int VIEW_TYPE_COUNT = 5;
    /**
     * These section constants double as view types: enabled rows report 2 and disabled rows report
     * 3.
     */
    public static final int SECTION_ENABLED = 2;
    public static final int SECTION_DISABLED = 3;
    private final Drawable badgeRu;
    private final Drawable badgeUs;
    private final Drawable badgeUa;
    private final Drawable badgeSe;
    private final Drawable badgeFr;
    private CatalogCategoriesFragment.CategoryClickListener categoryClickListener;
    private User mUser;
    private AnnouncesActivity.IOnAnnouncesChangedListener mChangedListener;
    private NotifyListener notifyListener;
    private List<CatalogCategoriesFragment.Item> mEnabledList = new ArrayList<>();
    private List<CatalogCategoriesFragment.Item> mDisabledList = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    /**
     * Set to true on the UI thread when a position-update task starts, and reported by
     * isChanged().
     */
    private boolean isChanged = false;
    /**
     * Holds the total of enabled feeds across enabled categories, set by setCountEnabled or by the
     * result of UpdatePosAsync, and passed along when a category is opened for feed editing.
     */
    volatile int mCountEnabled = 0;
    private HashMap<CatalogCategoriesFragment.Item, Integer> mIdMap = new HashMap<>();
    Context mContext;

    /**
     * The five region badges are loaded once here so that every enabled row binding reuses the
     * same drawables.
     */
    public CheckCategoriesAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mUser = User.getInstance(context);
        badgeRu = mContext.getResources().getDrawable(R.drawable.ru_badge);
        badgeUa = mContext.getResources().getDrawable(R.drawable.ua_badge);
        badgeUs = mContext.getResources().getDrawable(R.drawable.us_badge);
        badgeSe = mContext.getResources().getDrawable(R.drawable.se_badge);
        badgeFr = mContext.getResources().getDrawable(R.drawable.fr_badge);
    }

    @Override
    public void notifyDataSetChanged() {
        // The outside listener hears of the change before the base adapter refreshes its rows.
        if (notifyListener != null) {
            notifyListener.notifyDataSet();
        }

        super.notifyDataSetChanged();
    }

    private void sendDataManagerRequest(final CatalogCategoriesFragment.Item item) {
        // state 3: loading
        item.state = 3;
        // Redraws at once, so the row swaps its button for the preloader and drops its click
        // handler before the slow sync starts.
        notifyDataSetChanged();

        DBExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Category category = item.category;
                // The category was already switched on or off by the click listener, and this call
                // writes that state to the database.
                boolean categoryUpdated = SyncHelper.updateCategoriesInDB(mContext, category, true);
                Intent intent = new Intent("update_category");
                intent.putExtra("CATEGORY", category);
                // This broadcast goes out whether or not the update succeeded, and its error flag
                // is always false.
                intent.putExtra("IS_ERROR", false);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                // Operation 6 is only sent to DataManagerService when SyncHelper reports that the
                // category changed.
                if (categoryUpdated) {
                    final Intent data = new Intent();
                    data.putExtra("CATEGORY", category);
                    DataManagerService.sendOperation(mContext, 6, "update_category", data);
                }


                // Called from inside the runnable passed to DBExecutor, not from the click
                // handler.
                if (mChangedListener != null) {
                    mChangedListener.categoryChanged();
                }
            }
        });
    }


    /**
     * The position argument is ignored: enabled items are appended and disabled items are put at
     * the front, and no refresh is triggered.
     */
    public void insert(CatalogCategoriesFragment.Item item, int position) {
        if (item.category.isEnabled()) {
            mEnabledList.add(item);
        } else {
            mDisabledList.add(0, item);
        }
    }

    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setCategoryClickListener(CatalogCategoriesFragment.CategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    private void openFeedsEditing(Category category) {
        if (categoryClickListener != null) {
            categoryClickListener.onCategoryClick(category, mCountEnabled);
        }
    }

    /**
     * Both positions must lie in the enabled section. For example, with enabled items A B C D,
     * move(1,3) removes B, leaving A C D, then inserts it at 3, giving A C D B. A target inside
     * the disabled section returns false and changes nothing.
     */
    public boolean move(int posFrom, int posTo) {
        boolean isMoved = false;
        if (mEnabledList.size() != 0) {
            if (posFrom != posTo && getItemViewType(posTo) == SECTION_ENABLED && getItemViewType(posFrom) == SECTION_ENABLED) {

                CatalogCategoriesFragment.Item item = mEnabledList.get(posFrom);
                mEnabledList.remove(posFrom);
                mEnabledList.add(posTo, item);


                // Saves the new order; without this the reorder would exist only in memory.
                updatePosition();
                isMoved = true;
            }
        }
        return isMoved;
    }

    /**
     * Writes each category's index as its stored position, and returns the sum of enabled feeds
     * for the UI thread.
     */
    class UpdatePosAsync extends AsyncTask<Void, Void, Integer> {
        private List<CatalogCategoriesFragment.Item> mItems;

        public UpdatePosAsync(List<CatalogCategoriesFragment.Item> items) {
            mItems = items;
        }

        @Override
        protected void onPreExecute() {
            isChanged = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Positions are 0-based and follow the snapshot's order, so the first enabled category
            // is stored as 0.
            long index = 0;
            int countEnabled = 0;
            for (CatalogCategoriesFragment.Item item : mItems) {
                // The enabled feed total is built up during the same pass that writes positions.
                countEnabled += item.category.getFeedList(Feed.Enabled.TRUE).size();
                ContentValues updateValues = new ContentValues();
                updateValues.put("categoryId", item.category.getId());
                updateValues.put("position", index);
                try {
                    // A failed row update is only printed, so the loop still goes on to give later
                    // categories their positions.
                    mContext.getContentResolver().update(
                            DBProvider.CONTENT_URI_CATEGORY, updateValues,
                            String.format("%s = '%s'", "categoryId", updateValues.getAsInteger("categoryId")),
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index++;
            }
            return countEnabled;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread once every row has been processed, and replaces the previous
            // count.
            mCountEnabled = result;
        }
    }

    public void updatePosition() {
        if (mChangedListener != null) {
            mChangedListener.categoryChanged();
        }

        // A copy is passed so that edits to mEnabledList while the task runs don't change the list
        // being iterated.
        List<CatalogCategoriesFragment.Item> list = new ArrayList<>(mEnabledList);
        new UpdatePosAsync(list).execute();
    }


    public int getCount() {
        int count = mEnabledList.size();
        count += mDisabledList.size();
        return count;
    }


    /**
     * Enabled items come first. With 3 enabled and 2 disabled, position 3 maps to disabled index 0
     * and position 4 to disabled index 1.
     */
    public CatalogCategoriesFragment.Item getItem(int position) {
        CatalogCategoriesFragment.Item item;
        int enabledSz = mEnabledList.size();
        if (position >= enabledSz) {
            item = mDisabledList.get(position - enabledSz);
        } else
            item = mEnabledList.get(position);
        return item;
    }

    /**
     * Ids are just positions, so a row's id changes whenever items move between sections or are
     * reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The view type picks the layout. A recycled convertView comes from the same type, so its
        // tag holds the matching holder class.
        int type = getItemViewType(position);

        switch (type) {
            case SECTION_ENABLED: {
                EnabledCategoryHolder holder;
                CatalogCategoriesFragment.Item item = getItem(position);

                if (convertView == null) {
                    holder = new EnabledCategoryHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_category_dragsort_listitem, parent, false);
                    initEnabledHolder(convertView, holder);
                } else {
                    holder = (EnabledCategoryHolder) convertView.getTag();
                }

                initEnabledViews(holder, item, convertView);
                break;
            }
            case SECTION_DISABLED: {
                DisabledCategoryHolder dholder;
                if (convertView == null) {
                    dholder = new DisabledCategoryHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_categories_catalog_list_item, parent, false);
                    // initDisabledHolder returns the same view it was given after setting the
                    // holder as its tag.
                    convertView = initDisabledHolder(convertView, dholder);
                } else {
                    dholder = (DisabledCategoryHolder) convertView.getTag();
                }

                CatalogCategoriesFragment.Item item = getItem(position);
                initDisabledViews(dholder, item, convertView);
                break;
            }
        }
        return convertView;
    }

    /**
     * Requires the preloader resource to be an AnimationDrawable, because of the cast below.
     */
    private void startLoadingAnim(ImageView iv) {
        iv.setImageResource(R.drawable.preloader);
        final AnimationDrawable loadingAnimation = (AnimationDrawable) iv.getDrawable();
        // Posting to the view's queue delays the start until the view can run it, and stopping
        // first makes a recycled drawable restart from its first frame.
        iv.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.stop();
                loadingAnimation.start();
            }
        });
    }

    private void initDisabledViews(DisabledCategoryHolder dholder, CatalogCategoriesFragment.Item item, View convertView) {
        dholder.tvTitle.setText(item.category.getTitle());
        dholder.tvCountNew.setVisibility(View.GONE);
        // While loading, the add button shows the stretched preloader with no listener. Otherwise
        // it shows the checkbox centred, with a listener that enables the category.
        switch (item.state) {
            case 3:
                startLoadingAnim(dholder.btnAdd);
                dholder.btnAdd.setOnClickListener(null);
                dholder.btnAdd.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            default:
                dholder.btnAdd.setImageResource(R.drawable.green_checkbox_image);
                dholder.btnAdd.setOnClickListener(new EnableClickListener(item));
                dholder.btnAdd.setScaleType(ImageView.ScaleType.CENTER);
                break;
        }


        // Tapping the title opens feed editing whatever the item's state.
        ShowFeedListener showFeedListener = new ShowFeedListener(item);
        dholder.tvTitle.setOnClickListener(showFeedListener);

        dholder.tvTitle.setTag(dholder);
    }

    /**
     * Binds an enabled row: the title and its tap action, an optional region badge, and a remove
     * button or the preloader, depending on the item's state.
     */
    private void initEnabledViews(EnabledCategoryHolder holder, CatalogCategoriesFragment.Item item, View convertView) {
        ShowFeedListener showFeedListener = new ShowFeedListener(item);
        holder.tvTitle.setText(item.category.getTitle());
        holder.tvCountNew.setVisibility(View.GONE);
        holder.tvTitle.setOnClickListener(showFeedListener);

        String category_region = item.category.getRegion();
        Drawable badge = null;

        // show a region badge for categories outside the user's region
        if (!mUser.getRegion().equals(category_region) && !category_region.equals("default_region")) {
            // Regions without a case of their own fall back to the US badge. For example, with the
            // user in "ru", "fr" gets the French badge and "de" gets badgeUs.
            switch (category_region) {
                case "ru":
                    badge = badgeRu;
                    break;
                case "se":
                    badge = badgeSe;
                    break;
                case "ua":
                    badge = badgeUa;
                    break;
                case "fr":
                    badge = badgeFr;
                    break;
                default:
                    badge = badgeUs;
                    break;
            }
        }
        // Passing a null badge clears any badge left on a recycled row.
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);

        switch (item.state) {
            case 3:
                startLoadingAnim(holder.btnRemove);
                holder.btnRemove.setOnClickListener(null);
                break;
            default:
                holder.btnRemove.setImageResource(R.drawable.remove_button_bg);
                holder.btnRemove.setOnClickListener(new DisableClickListener(item));
                break;
        }
    }

    /**
     * The holder is kept in the view's tag so getView can reuse its lookups when the view is
     * recycled.
     */
    void initEnabledHolder(View convertView, EnabledCategoryHolder holder) {
        holder.tvTitle = (TextView) convertView.findViewById(R.id.dslv_text);
        holder.tvCountNew = (TextView) convertView.findViewById(R.id.category_new_feeds_count_text_view);
        holder.btnRemove = (ImageView) convertView.findViewById(R.id.disable_button);

        convertView.setTag(holder);
    }

    View initDisabledHolder(View convertView, DisabledCategoryHolder holder) {
        holder.tvTitle = (TextView) convertView.findViewById(R.id.category_title_text_view);
        holder.tvCountNew = (TextView) convertView.findViewById(R.id.category_new_feeds_count_text_view);
        holder.btnAdd = (ImageView) convertView.findViewById(R.id.iv_add);

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        int enabledSz = mEnabledList.size();
        // With 3 enabled items, position 2 gives 2-3<0, so it is enabled, while position 3 gives
        // 0, so it is disabled.
        int type = position - enabledSz < 0 ? SECTION_ENABLED : SECTION_DISABLED;

        return type;
    }

    /**
     * Returns {-1, -1} when nothing is enabled, and otherwise {-1, size+1}, for example {-1, 5}
     * for 4 enabled items.
     */
    public int[] getStartAndEndMovedElement() {
        int idx[] = {-1, -1};
        if (mEnabledList.size() != 0) {
            idx[0] = -1;
            idx[1] = mEnabledList.size() + 1;
        }
        return idx;
    }


    public void setOnChangedListener(AnnouncesActivity.IOnAnnouncesChangedListener changedListener) {
        this.mChangedListener = changedListener;
    }

    static class EnabledCategoryHolder {
        TextView tvTitle;
        TextView tvCountNew;
        ImageView btnRemove;
    }

    static class DisabledCategoryHolder {
        TextView tvTitle;
        TextView tvCountNew;
        ImageView btnAdd;
    }

    /**
     * Switches a category off when its remove button is tapped, and ignores taps while the item is
     * loading.
     */
    class DisableClickListener implements View.OnClickListener {

        private CatalogCategoriesFragment.Item item;

        DisableClickListener(CatalogCategoriesFragment.Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.state != 3) {
                Analytics.trackEvent(mContext,  "category_deselected", "Edit categories", "Uncheck category",
                        item.category.getTitle(),
                        Analytics.buildParamsForCategorySelected(mContext, item));

                item.category.setEnabled(false);
                // A disabled category gets position -1 instead of a slot in the ordering.
                item.category.setPosition(-1);

                // Category id -2 needs extra cleanup: each of its feeds is logged out on the user
                // and has its stored posts deleted.
                if (-2 == item.category.getId()) {
                    List<Feed> feedsList = item.category.getFeedsList();
                    int sz = feedsList.size();
                    for (int j = 0; j < sz; j++) {
                        Feed feed = feedsList.get(j);
                        mUser.logout(feed.getId());
                        PostCursor.deletePosts(mContext, String.valueOf(feed.getId()));
                    }
                    // clear the Twitter login cached by the web view
                    CookieUtil.clearCookiesForDomain(mContext, "https://twitter.com");
                    CookieUtil.clearCookiesForDomain(mContext, "https://.twitter.com");
                    CookieUtil.clearCookiesForDomain(mContext, "https://mobile.twitter.com");
                    CookieUtil.clearCookiesForDomain(mContext, "https://.mobile.twitter.com");
                }
                // The sync sets state 3, so further taps are ignored until the item is rebuilt.
                sendDataManagerRequest(item);
            }
        }
    }

    /**
     * Switches a category on, except for id -2, which opens feed editing with the current
     * enabled-feed count instead of being enabled here.
     */
    class EnableClickListener implements View.OnClickListener {

        private CatalogCategoriesFragment.Item item;

        EnableClickListener(CatalogCategoriesFragment.Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.state == 3)
                return;
            Analytics.trackEvent(mContext,  "category_selected", "Edit categories", "Check category",
                    item.category.getTitle(),
                    Analytics.buildParamsForCategorySelected(mContext, item));
            if (-2 == item.category.getId()) {
                openFeedsEditing(item.category);
            } else {
                item.category.setEnabled(true);
                // The category is placed after the current enabled items, so with 4 enabled it
                // gets position 4.
                item.category.setPosition(mEnabledList.size());
                sendDataManagerRequest(item);
            }
        }
    }

    /**
     * Opens feed editing for the row's category, passing along the current enabled-feed count.
     */
    class ShowFeedListener implements View.OnClickListener {

        private CatalogCategoriesFragment.Item item;

        ShowFeedListener(CatalogCategoriesFragment.Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            openFeedsEditing(item.category);
        }
    }

    /**
     * The adapter keeps the caller's list itself, not a copy, and does not refresh; callers must
     * call notifyDataSetChanged themselves.
     */
    public void setEnabledList(List<CatalogCategoriesFragment.Item> enabledList) {
        this.mEnabledList = enabledList;
    }
    public void setDisabledList(List<CatalogCategoriesFragment.Item> enabledList) {
        this.mDisabledList = enabledList;
    }

    public void setCountEnabled(int countEnabled) {
        this.mCountEnabled = countEnabled;
    }

    /**
     * The cast only works if the stored list is an ArrayList, which holds for the default lists
     * and for any ArrayList passed to the setters.
     */
    public ArrayList<CatalogCategoriesFragment.Item> getDisabledList() {
        return (ArrayList<CatalogCategoriesFragment.Item>)mDisabledList;
    }
    public ArrayList<CatalogCategoriesFragment.Item> getEnabledList() {
        return (ArrayList<CatalogCategoriesFragment.Item>)mEnabledList;
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /**
     * Lets an owner react each time this adapter's notifyDataSetChanged runs, before the list
     * views redraw.
     */
    public interface NotifyListener {
        void notifyDataSet();
    }
}
