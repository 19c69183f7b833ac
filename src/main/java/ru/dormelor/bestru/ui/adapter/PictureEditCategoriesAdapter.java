/*
 * Shows news categories as a grid of picture tiles in an editing screen, where each tile carries a
 * title, an icon loaded through Universal Image Loader and an enabled/disabled look. setCategories
 * turns a list of category elements into edit items, expanding the single "type_socials" category
 * into one tile per social feed and splicing those tiles in after the third ordinary category. The
 * social feed items are also kept in a map by feed key, so setEnabledSocialFeed can toggle one
 * feed and copy the result back into the shared social category. getCount and getCategoryView
 * together can collapse the grid to nine slots, the last being an "etc" tile, until openAllItems
 * is called.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.dormelor.bestru.data.category.EditItem;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.data.category.IEditItem;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.utill.Logger;

public class PictureEditCategoriesAdapter extends BaseAdapter implements
        Constants {

    /**
     * Number of grid slots shown while collapsed; when more items exist, the ninth slot (position
     * 8) is drawn as the "etc" tile instead of an item.
     */
    public static final int MAX_ON_SCREEN_ITEMS_COUNT = 9;

    /**
     * Social feed items keyed by feed key, filled by setCategories; each value is the same object
     * that is placed in mItems, so toggling through the map also changes the tile.
     */
    private Map<String, IEditItem> mSocialFeeds;
    /**
     * Display order of tiles: ordinary categories in input order, with the social feed items
     * inserted at index 3, or at the end when fewer ordinary categories precede them.
     */
    private List<IEditItem> mItems; // Items list
    /**
     * While false and there are more than nine items, getCount reports nine and position 8 shows
     * the "etc" tile; openAllItems sets it to true.
     */
    private boolean mAllOpened = false;
    /**
     * Holds the last "type_socials" category passed to setCategories; it stays null until one has
     * been seen.
     */
    private ICategoryElement mSocialCategory;
    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private DisplayImageOptions mImageLoadOptions;
    /**
     * Used as the height of every tile and also as the width of the square "etc" tile.
     */
    private int mColumnSize;
    private Resources mRes;

    public PictureEditCategoriesAdapter(Context context, int columnSize) {
        mItems = new ArrayList<IEditItem>();
        mSocialFeeds = new LinkedHashMap<String, IEditItem>();

        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mColumnSize = columnSize;
        
        // getContext returns mContext, so this must come after mContext is assigned.
        mRes = getContext().getResources();

        if (mItems.size() <= MAX_ON_SCREEN_ITEMS_COUNT) {
            mAllOpened = true;
        }

        // The integer resource sets the fade-in duration; RGB_565 takes half the memory per pixel
        // of ARGB_8888, and resetViewBeforeLoading clears the old picture from a reused ImageView
        // before the new one loads.
        int speedAnim = context.getResources().getInteger(
                R.integer.animation_image_loader);
        // Init options for ImageLoader
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(speedAnim))
                .resetViewBeforeLoading().cacheOnDisc().cacheInMemory()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }

    /**
     * The key must be present in mSocialFeeds and a social category must already have been set by
     * setCategories; otherwise a NullPointerException is thrown.
     */
    public void setEnabledSocialFeed(String feedKey, boolean value) {
        IEditItem item = getSocialItem(feedKey);
        item.setEnabled(value);
        item.getFeed().setEnabled(
                value ? FeedElement.Enabled.TRUE : FeedElement.Enabled.FALSE);
        // Rebuilds the category's feed list from every mapped item, so the category holds the same
        // FeedElement objects whose flags were just changed.
        mSocialCategory.setFeedList(getSocialFeeds());
        boolean catEnabled = false;
        for (FeedElement feed : getSocialFeeds()) {
            if (feed.getEnabled().isEnabled()) {
                catEnabled = true;
            }
        }
        mSocialCategory.setEnabled(catEnabled);
    }

    public ICategoryElement getSocialCategory() {
        return mSocialCategory;
    }

    public IEditItem getSocialItem(String key) {
        return mSocialFeeds.get(key);
    }

    /**
     * Items are appended to whatever mItems already holds, and pos is one counter shared by social
     * and ordinary entries, so each item records its place in the flattened input.
     */
    public void setCategories(List<ICategoryElement> neews) {
        List<IEditItem> socialItems = new ArrayList<IEditItem>();
        int pos = 0;
        // Feed keys that are missing from this map produce a null icon path for their tile.
        Map<String, String> icons = new HashMap<String, String>();
        icons.put("facebook", "assets://social_feed_icons/facebook.png");
        icons.put("vkontakte", "assets://social_feed_icons/vkontakte.png");
        icons.put("twitter", "assets://social_feed_icons/twitter.png");
        for (ICategoryElement item : neews) {
            // Only the social category is expanded into one item per feed; its own enabled flag
            // becomes true if at least one of its feeds is enabled.
            if ("type_socials".equals(item.getType())) {
                mSocialCategory = item;
                List<FeedElement> feeds = item.getFeedsList();
                boolean catEnabled = false;
                for (FeedElement feed : feeds) {
                    String picUrl = icons.get(feed.getKey());
                    IEditItem dicItem = new EditItem(item, feed, picUrl, true,
                            pos);
                    mSocialFeeds.put(feed.getKey(), dicItem);
                    if (feed.getEnabled().isEnabled()) {
                        catEnabled = true;
                    }
                    socialItems.add(dicItem);
                    pos++;
                }
                mSocialCategory.setEnabled(catEnabled);
            } else {
                // Ordinary categories use their own icon, have no feed, and are created with the
                // flag false where social items pass true.
                mItems.add(new EditItem(item, null, item.getIcon(), false, pos));
                pos++;
            }
        }
        // For example, with five ordinary categories and three social feeds, the social items land
        // at indices 3 to 5 and the list grows to eight; with three or fewer ordinary categories,
        // the social items are appended after them.
        mItems.addAll(Math.min(3, mItems.size()), socialItems);
        mAllOpened = mItems.size() <= MAX_ON_SCREEN_ITEMS_COUNT;
    }

    /**
     * Collects the feed of every mapped item; the order follows map insertion, not the grid.
     */
    public List<FeedElement> getSocialFeeds() {
        List<FeedElement> result = new ArrayList<FeedElement>();
        for (IEditItem item : mSocialFeeds.values()) {
            result.add(item.getFeed());
        }
        // result is never null here, so an empty map always returns a fresh empty list.
        return result != null && result.size() > 0 ? result
                : new ArrayList<FeedElement>();
    }

    @Override
    public int getCount() {
        // For example, twelve items while collapsed give 9; twelve items after openAllItems give
        // 12.
        final int size = mItems.size();
        return !mAllOpened && size > MAX_ON_SCREEN_ITEMS_COUNT ? MAX_ON_SCREEN_ITEMS_COUNT
                : size;
    }

    public boolean isOpenedAllItems() {
        return mAllOpened;
    }

    public void openAllItems() {
        mAllOpened = true;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Only changes the list; the caller has to call notifyDataSetChanged for the grid to update.
     */
    public void remove(int position) {
        Logger.logDebug("gridviewposlog", "remov pos:" + position);
        mItems.remove(position);
    }

    @Override
    public IEditItem getItem(int index) {
        return mItems.get(index);
    }

    /**
     * Returns the live list, so changes the caller makes show up in the grid.
     */
    public List<IEditItem> getItems() {
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the "etc" tile: a recycled view is reused only when its tag is a CategoryHolder, and
     * the tile is always drawn inactive with a fixed asset image.
     */
    public View buildOpenEtcView(View view) {
        View ret;

        CategoryHolder holder;

        if (view == null) {
            ret = mLayoutInflater.inflate(R.layout.list_row_edit_category,
                    null);

            holder = new CategoryHolder();
            holder.tvTitleView = (TextView) ret.findViewById(R.id.list_row_edit_category_tv_title);
            holder.layout = (RelativeLayout) ret.findViewById(R.id.list_row_edit_category_lay);
            holder.ivPicture = (ImageView) ret.findViewById(R.id.list_row_edit_categories_iv_favicon);
            holder.ivCheck = (ImageView) ret.findViewById(R.id.list_row_edit_categories_iv_check);
            ret.setTag(holder);
        } else {
            ret = view;
        }

        holder = (CategoryHolder) ret.getTag();
        holder.etcView = true;
        holder.tvTitleView.setText(mRes.getString(R.string.str_etc));

        // Square tile, with mColumnSize for both width and height.
        holder.layout.setLayoutParams(new AbsListView.LayoutParams(
                mColumnSize, mColumnSize));

        holder.layout.setBackgroundColor(mRes
                .getColor(R.color.edit_list_category_item_inactive));
        holder.ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageLoader.getInstance().displayImage("assets://more.png", holder.ivPicture,
                mImageLoadOptions);

        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCategoryView(position, convertView, parent);
    }

    public View getCategoryView(int position, View convertView,
            ViewGroup parent) {
        View ret;
        // Position 8 is the ninth and last slot that getCount allows while collapsed, so the tile
        // that would show the ninth item opens the rest instead.
        if (mItems.size() > MAX_ON_SCREEN_ITEMS_COUNT && !mAllOpened
                && position == 8) {
            ret = buildOpenEtcView(convertView);
        } else {
            CategoryHolder holder;
            IEditItem item = getItem(position);

            // Ordinary tiles ignore convertView and inflate a new row on every call.
            ret = mLayoutInflater.inflate(R.layout.list_row_edit_category,
                    null);

            holder = new CategoryHolder();
            holder.tvTitleView = (TextView) ret.findViewById(R.id.list_row_edit_category_tv_title);
            holder.layout = (RelativeLayout) ret.findViewById(R.id.list_row_edit_category_lay);
            holder.ivPicture = (ImageView) ret.findViewById(R.id.list_row_edit_categories_iv_favicon);
            holder.ivCheck = (ImageView) ret.findViewById(R.id.list_row_edit_categories_iv_check);
            ret.setTag(holder);

            holder = (CategoryHolder) ret.getTag();
            holder.item = item;
            holder.tvTitleView.setText(item.getTitle());

            ImageLoader.getInstance().displayImage(item.getIcon(), holder.ivPicture,
                    mImageLoadOptions);

            // Ordinary tiles fill the column width, while the height stays mColumnSize.
            holder.layout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mColumnSize));
            holder.ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // An enabled item gets the active colour and a visible check mark; a disabled one gets
            // the inactive colour and has its check mark removed from layout.
            if (holder.item.isEnabled()) {
                holder.layout.setBackgroundColor(mRes
                        .getColor(R.color.edit_list_category_item_active));
                holder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setBackgroundColor(mRes
                        .getColor(R.color.edit_list_category_item_inactive));
                holder.ivCheck.setVisibility(View.GONE);
            }
        }

        return ret;
    }

    /**
     * View holder kept as the row's tag; etcView marks the "etc" tile, and item links a tile back
     * to its edit item.
     */
    public static class CategoryHolder {
        public RelativeLayout layout;
        public TextView tvTitleView;
        public ImageView ivPicture;
        public ImageView ivCheck;
        public IEditItem item;
        public boolean etcView = false;
    }

    /**
     * Pairs an active and an inactive resource id.
     */
    class CategoryPictureItem {
        int activeRes;
        int inactiveRes;

        public CategoryPictureItem(int active, int inactive) {
            activeRes = active;
            inactiveRes = inactive;
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, IEditItem> getSocialFeedsMap() {
        return mSocialFeeds;
    }
}
