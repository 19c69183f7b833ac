/*
 * Backs the first-run category picker grid. setCategories turns each regular category into an
 * EditItem and expands the social category, id -2, into one EditItem per social feed. It inserts
 * those social items after the third regular item and also indexes them by feed id. While more
 * than nine items exist and openAllItems has not been called, the grid shows nine cells, the last
 * of them an "etc" tile. setEnabledSocialFeed toggles one social feed and recomputes whether the
 * social category counts as enabled.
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.EditItem;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.utill.AppUtil;

public class FirstSelectCategoriesAdapter extends BaseAdapter {
    /**
     * Cell limit before the grid is expanded; the last visible cell becomes the "etc" tile.
     */
    public static final int MAX_ON_SCREEN_ITEMS_COUNT = 9;
    private final LayoutInflater mLayoutInflater;
    private int mColumnSize;
    private Resources mRes;
    /**
     * True by default; setCategories clears it once more than nine items exist, and only
     * openAllItems sets it back.
     */
    private boolean mAllOpened=false;
    private List<EditItem> mItems = new ArrayList<EditItem>();
    /**
     * Keyed by feed id, so two social feeds with the same id keep only the last EditItem.
     */
    private Map<String, EditItem> mSocialFeeds = new HashMap<String, EditItem>();
    private Category mSocialCategory;
    private DisplayImageOptions mImageLoadOptions;
    private Context mContext;

    public FirstSelectCategoriesAdapter(Context context, int columnSize) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mColumnSize =columnSize;
        mRes = getContext().getResources();
        // mItems is still empty at this point, so this always sets mAllOpened to true.
        if (mItems.size()<=MAX_ON_SCREEN_ITEMS_COUNT) mAllOpened =true;
        int speedAnim = context.getResources().getInteger(R.integer.animation_image_loader);
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(speedAnim))
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

    }

    /**
     * Throws NullPointerException if the id is not a social feed, or if setCategories never saw
     * category -2. The category becomes enabled when any social feed is enabled.
     */
    public void setEnabledSocialFeed(String feedId, boolean value){
        EditItem item = getSocialItem(feedId);
        item.setEnabled(value);
        item.getFeed().setEnabled(value? Feed.Enabled.TRUE : Feed.Enabled.FALSE);
        // The feed list is rebuilt from HashMap values, so its order need not match the order
        // setCategories received.
        mSocialCategory.setFeedList(getSocialFeeds());
        boolean anyEnabled = false;
        // The social category counts as enabled while at least one of its feeds is enabled.
        for (Feed iFeed : getSocialFeeds()) {
            if (iFeed.getEnabled().isEnabled()) anyEnabled = true;
        }
        mSocialCategory.setEnabled(anyEnabled);
    }

    public Category getSocialCategory(){
        return mSocialCategory;
    }

    public  EditItem getSocialItem(String id){
        EditItem item =  mSocialFeeds.get(id);
        return item;
    }

    /**
     * Appends to the existing items without clearing them. pos counts across regular and social
     * items in input order. Example: categories A, B, social(fb, tw), C, D give A=0, B=1, fb=2,
     * tw=3, C=4, D=5, and the grid becomes A, B, C, fb, tw, D.
     */
    public void setCategories(List<Category> categories){

        List<EditItem> socialFeedsItems = new ArrayList<EditItem>();

        int pos = 0;
        Map<String, String> images = new HashMap<>();
        images.put("facebook", "assets://social_feed_icons/facebook.png");
        images.put("vk-oauth", "assets://social_feed_icons/vkontakte.png");
        images.put("twitter", "assets://social_feed_icons/twitter.png");

        for(Category iCategory: categories){
            // -2 is the id of the social feeds category
            if(-2 == iCategory.getId()){
                mSocialCategory = iCategory;
                List<Feed> feeds = iCategory.getFeedsList();
                boolean oneIsEnable = false;
                for(Feed iFeed : feeds){
                    // Feed ids without a known asset get a null icon.
                    String icon = images.get(iFeed.getId());
                    EditItem newItem = new EditItem(iCategory, iFeed, icon, true, pos);
                    mSocialFeeds.put(iFeed.getId(), newItem);
                    if(iFeed.getEnabled().isEnabled()){
                        oneIsEnable = true;
                    }
                    socialFeedsItems.add(newItem);
                    pos++;
                }
                mSocialCategory.setEnabled(oneIsEnable);
            }else{
                mItems.add(new EditItem(iCategory, null, iCategory.getIcon(),false, pos));
                pos++;
            }
        }
        // With three or fewer regular categories, the social feeds are not added to the grid,
        // though they stay in mSocialFeeds.
        if(mItems.size()>3){
            mItems.addAll(3, socialFeedsItems);
        }
        if (mItems.size()>MAX_ON_SCREEN_ITEMS_COUNT) mAllOpened =false;
    }

    /**
     * Never returns null; with no social feeds the list is empty.
     */
    public List<Feed> getSocialFeeds(){
        Collection<EditItem> items=  mSocialFeeds.values();
        List<Feed> list = new ArrayList<>();
        for(EditItem iItem: items){
            list.add(iItem.getFeed());
        }
        if(list == null || list.size()<=0){
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public int getCount() {
        // Example: twelve items while collapsed gives a count of 9.
        int count = mItems.size();
        if (!mAllOpened && count>MAX_ON_SCREEN_ITEMS_COUNT) count = MAX_ON_SCREEN_ITEMS_COUNT;
        return count;
    }

    public boolean isOpenedAllItems(){
        return mAllOpened;
    }

    /**
     * Does not notify the grid, so the caller must call notifyDataSetChanged.
     */
    public void openAllItems(){
        mAllOpened = true;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Removes by grid index without notifying the grid.
     */
    public void remove(int position) {
        mItems.remove(position);
    }

    @Override
    public EditItem getItem(int location) {
        return mItems.get(location);
    }

    public List<EditItem> getItems() {
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a square tile of mColumnSize by mColumnSize and marks its holder with etcView.
     */
    public View buildOpenEtcView(View convertView){
        View view = convertView;
        if (convertView == null) {
            view =  mLayoutInflater.inflate(R.layout.list_row_edit_category, null);
            CategoryHolder holder = new CategoryHolder();
            holder.tvTitleView = (TextView)view.findViewById(R.id.list_row_edit_category_tv_title);
            holder.layout = (RelativeLayout)view.findViewById(R.id.list_row_edit_category_lay);
            holder.ivPicture = (ImageView) view.findViewById(R.id.list_row_edit_categories_iv_favicon);
            holder.ivCheck = (ImageView) view.findViewById(R.id.list_row_edit_categories_iv_check);
            view.setTag(holder);
        }
        CategoryHolder holder = (CategoryHolder)view.getTag();
        holder.etcView = true;

        holder.tvTitleView.setText(mRes.getString(R.string.str_etc));
        holder.layout.setLayoutParams(new AbsListView.LayoutParams(mColumnSize, mColumnSize));
        holder.layout.setBackgroundColor(mRes.getColor(R.color.edit_list_category_item_inactive));
        holder.ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("assets://more.png", holder.ivPicture, mImageLoadOptions);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Position 8 is replaced by the etc tile only while the grid is collapsed with more than
        // nine items. With twelve items, cells 0 to 7 show items and cell 8 shows the tile.
        if ( mItems.size()>MAX_ON_SCREEN_ITEMS_COUNT && !mAllOpened &&  position==(MAX_ON_SCREEN_ITEMS_COUNT-1) ){
            view = buildOpenEtcView(convertView);
        }else {
            EditItem item = getItem(position);

                // A fresh row is inflated on every call, so convertView is not reused for item
                // cells.
                view =  mLayoutInflater.inflate(R.layout.list_row_edit_category,parent,false);
                CategoryHolder holder = new CategoryHolder();
                holder.tvTitleView = (TextView)view.findViewById(R.id.list_row_edit_category_tv_title);
                holder.layout = (RelativeLayout)view.findViewById(R.id.list_row_edit_category_lay);
                holder.ivPicture = (ImageView) view.findViewById(R.id.list_row_edit_categories_iv_favicon);
                holder.ivCheck = (ImageView) view.findViewById(R.id.list_row_edit_categories_iv_check);
                view.setTag(holder);
            holder = (CategoryHolder)view.getTag();
            holder.item = item;
            holder.tvTitleView.setText(item.getTitle());
            if(AppUtil.isTabletLayout(mContext)){

            }
            // The category's icon path is appended to this base URL.
            String basePhotoLink = "http://img.newsportal.example/media/";
            ImageLoader.getInstance().displayImage(basePhotoLink + item.getCategory().getIcon(), holder.ivPicture, mImageLoadOptions);
            // Item cells fill the column width and have a fixed height of mColumnSize.
            holder.layout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mColumnSize));
            holder.ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Enabled items get the active color and a visible check mark; the others get the
            // inactive color and no mark.
            if (holder.item.isEnabled()){

                holder.layout.setBackgroundColor(mRes.getColor(R.color.edit_list_category_item_active));
                holder.ivCheck.setVisibility(View.VISIBLE);
            }else {
                holder.layout.setBackgroundColor(mRes.getColor(R.color.edit_list_category_item_inactive));
                holder.ivCheck.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public Map<String, EditItem> getSocialFeedsMap() {
        return mSocialFeeds;
    }

    /**
     * Tagged on each cell view; etcView marks the expansion tile, and item links the cell to its
     * EditItem.
     */
    public static class CategoryHolder{
        public ImageView ivPicture;
        public ImageView ivCheck;
        public TextView tvTitleView;
        public RelativeLayout layout;
        public boolean etcView = false;
        public  EditItem item;
    }

    class CategoryPictureItem {
        int activeRes;
        int inactiveRes;

        public CategoryPictureItem(int activeRes, int inActiveRes) {
            this.activeRes=activeRes;
            this.inactiveRes = inActiveRes;
        }
    }
}
