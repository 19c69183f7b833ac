/*
 * A PagerAdapter base that keeps page views removed by destroyItem in lists keyed by tag, so
 * subclasses can reuse them through fetchFromCache. Pages at positions below mColumnCount go to
 * the default list and the rest to the start list. Views with the loading id are never cached.
 * Each list grows to at most countVisiblePages entries.
 */
package ru.dormelor.bestru.ui.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import anews.com.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class OPPPagerAdapter extends PagerAdapter{
    protected static final String DEFAULT_CASHE = "default_cash";
    protected static final String START_CACHE = "start_cache";

    HashMap<String, ArrayList<View>> cacheMap;
    protected int mColumnCount;
    protected int countVisiblePages;

    protected OPPPagerAdapter(int countVisiblePages) {
        super();
        this.countVisiblePages = countVisiblePages;
        cacheMap = new HashMap<String, ArrayList<View>>();

    }


    protected void addToCache(View view, String cashTag){
        ArrayList<View> pageCache;
        if(cacheMap.containsKey(cashTag)){
            pageCache =  cacheMap.get(cashTag);
        } else {
            pageCache = new ArrayList<View>();
            cacheMap.put(cashTag, pageCache);
        }

        // Once a list is full, the view fills the last null slot found. If no slot is null, the
        // view is dropped, for example a fourth view when countVisiblePages is 3.
        if(pageCache.size() >= countVisiblePages){
            for (int n = pageCache.size() -1; n >= 0; n--){
                View cachedView = pageCache.get(n);
                if(cachedView == null){
                    pageCache.set(n, view);
                    return;
                }
            }
        } else {
            pageCache.add(view);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    protected View fetchFromCache(String cashTag){
        if(cacheMap.containsKey(cashTag)){
            ArrayList<View> pageCache =  cacheMap.get(cashTag);
            for (int n = pageCache.size() -1; n >= 0; n--){
                // Entries are removed from the end, so null slots met on the way are discarded.
                // The method returns null for an unknown tag or an exhausted list.
                View reference = pageCache.remove(n);
                if(reference != null){
                    return reference;
                }
            }
        }

        return null;
    }

    @Override
    public void destroyItem(View container, int pos, Object obj) {
        ((OPPViewPager)container).removeView((View) obj);
        caching(pos, obj);
    }

    protected void caching(int pos, Object obj){
        View view = (View) obj;
        if(view.getId() != R.id.root_announce_loading) {
            // With mColumnCount 2, positions 0 and 1 use the default list and positions 2 and up
            // use the start list.
            if (pos < mColumnCount) {
                addToCache(view, DEFAULT_CASHE);
            } else{
                addToCache(view, START_CACHE);
            }
        }
    }

}
