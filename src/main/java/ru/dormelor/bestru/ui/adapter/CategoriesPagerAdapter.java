/*
 * Shows one page per region key of a LinkedHashMap of category items. Each page is an inflated
 * DragSortListView backed by its own CheckCategoriesAdapter. setDictionary rebuilds all pages and
 * adapters in key order, so index i in mPages, mAdapters and the key order all refer to the same
 * region. Methods that take a region turn it into that index through getPositionFromLanguage,
 * which maps unknown regions to 0. Adapters receive the click listener when they are created, so
 * setCategoryClickListener has to come before setDictionary to reach them.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import anews.com.R;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ru.dormelor.bestru.ui.fragment.CatalogCategoriesFragment.AnimToAddListener;
import ru.dormelor.bestru.ui.fragment.CatalogCategoriesFragment.CategoryClickListener;
import ru.dormelor.bestru.ui.fragment.CatalogCategoriesFragment.Item;

public class CategoriesPagerAdapter extends PagerAdapter {

    private ArrayList<View> mPages = new ArrayList<View>();
    private ArrayList<CheckCategoriesAdapter> mAdapters = new ArrayList<CheckCategoriesAdapter>();
    private LinkedHashMap<String, ArrayList<Item>> mListForRegions = new LinkedHashMap<String, ArrayList<Item>>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mDeviderHeight;
    private String[] mLanguagesTags;
    private String[] mLanguagesNames;
    private CategoryClickListener categoryClickListener;

    public CategoriesPagerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Parallel arrays: the name at index i is the display title for the tag at the same index,
        // as used by getPageTitle.
        mLanguagesTags = context.getResources().getStringArray(R.array.region_settings);
        mLanguagesNames = context.getResources().getStringArray(R.array.region_settings_values);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are built ahead of time in setDictionary, so this only attaches the prepared view.
        View v = mPages.get(position);
        ((ViewPager) container).addView(v);
        return v;
    }

    public void setDictionary(LinkedHashMap<String, ArrayList<Item>> lfr) {
        mListForRegions = lfr;
        mAdapters.clear();
        mPages.clear();

        Iterator<String> keyValuePairs = mListForRegions.keySet().iterator();
        // next() is called once per key, visiting regions in the map's insertion order so pages
        // line up with getPositionFromLanguage.
        for (int i = 0; i < mListForRegions.keySet().size(); i++) {
            createDisabledItemsListView(mListForRegions.get(keyValuePairs.next()));
        }
        // Because getItemPosition always returns POSITION_NONE, this makes the pager drop its
        // current views and request the new ones.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void createDisabledItemsListView(ArrayList<Item> objects) {
        // Inflated without a parent, so the pager attaches each page itself in instantiateItem.
        View v = mLayoutInflater.inflate(R.layout.layout_disabled_categories, null);
        DragSortListView dslv = (DragSortListView) v.findViewById(R.id.fragment_feeds_catalog_lv);

        CheckCategoriesAdapter categoriesAdapter = new CheckCategoriesAdapter(mContext);
        categoriesAdapter.setCategoryClickListener(categoryClickListener);
        categoriesAdapter.setDisabledList(objects);
        mAdapters.add(categoriesAdapter);
        dslv.setAdapter(categoriesAdapter);
        categoriesAdapter.setAbsListView(dslv);

        mPages.add(v);

        // The divider height is overwritten by each built list and later read by
        // updateFooterheight.
        mDeviderHeight = dslv.getDividerHeight();
    }

    /**
     * An empty adapter list makes get throw. The exception is printed and the call does nothing.
     */
    public void notifyAdapterAtPosition(String regionId) {
        try {
            mAdapters.get(getPositionFromLanguage(regionId)).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePositionInAdapter(String region) {
        try {
            mAdapters.get(getPositionFromLanguage(region)).updatePosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height = (item height + divider) × largest item count of any region + the footer's own
     * measured height. For example, (48 + 1) × 10 + 60 = 550 px. Nothing changes when no pages
     * exist or the footer has no layout params.
     */
    public void updateFooterheight(View footerLanguagePager) {
        if (mPages.size() == 0)
            return;

        int maxCount = 0;
        for (CheckCategoriesAdapter ca : mAdapters) {
            if (maxCount < ca.getCount())
                maxCount = ca.getCount();
        }

        footerLanguagePager.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        LayoutParams lp = footerLanguagePager.getLayoutParams();
        int labelHeight = footerLanguagePager.getContext().getResources().getDimensionPixelSize(R.dimen.category_item_height);
        if (lp != null)
            lp.height = (labelHeight + mDeviderHeight) * maxCount + footerLanguagePager.getMeasuredHeight();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Takes the key at the position in insertion order, returns its display name when it
        // appears among the region tags, and otherwise returns the raw key.
        ArrayList<String> arrL = new ArrayList<String>(mListForRegions.keySet());
        String tag = arrL.get(position);
        for (int i = 0; i < mLanguagesTags.length; i++) {
            if (mLanguagesTags[i].equals(tag))
                return mLanguagesNames[i];
        }
        return tag;
    }

    @Override
    public int getCount() {
        return mPages != null ? mPages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v.equals(o);
    }

    /**
     * Counts the keys before the match. A region missing from the map returns 0, the same as the
     * first region.
     */
    private int getPositionFromLanguage(String lang) {
        Iterator<String> keyIt = mListForRegions.keySet().iterator();
        int position = 0;

        if (!mListForRegions.keySet().contains(lang))
            return 0;

        while (keyIt.hasNext() && !keyIt.next().equals(lang))
            position++;
        return position;
    }

    public void swipeViewAtPosition(String language, int position, AnimToAddListener animToAvailableListener) {
        int listPosition = getPositionFromLanguage(language);
        // Stops quietly when no adapter exists for that index or the item position is beyond the
        // adapter's count.
        if (mAdapters == null || mAdapters.size() <= listPosition)
            return;
        CheckCategoriesAdapter adapter = mAdapters.get(listPosition);
        if (position < adapter.getCount())
            adapter.swipeViewAtPosition(position, animToAvailableListener);
    }

    /**
     * If no adapter exists at the region's index, an empty list is returned instead of throwing.
     */
    public ArrayList<Item> getListFromAdapter(String language) {
        ArrayList<Item> swipedIds = new ArrayList<Item>();
        try {
            swipedIds = mAdapters.get(getPositionFromLanguage(language)).getDisabledList();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return swipedIds;
    }

    public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }
}
