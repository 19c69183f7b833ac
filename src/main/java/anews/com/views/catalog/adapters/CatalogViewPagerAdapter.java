/*
 * Turns an ordered map of tab titles to category lists into ViewPager pages, one
 * CatalogViewPagerFragment per key in the map's iteration order. Tab titles come from
 * CatalogTabItem entries built once in the constructor. getItem looks each title up in the map to
 * supply that page's list.
 */
package anews.com.views.catalog.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import anews.com.model.categories.dto.CategoryData;
import anews.com.views.catalog.CatalogViewPagerFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CatalogViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<CatalogTabItem> mFragments = new ArrayList<>();
    private LinkedHashMap<String, ArrayList<CategoryData>> mCategoryData;
    private FragmentManager mFm;

    public CatalogViewPagerAdapter(FragmentManager fm, LinkedHashMap<String, ArrayList<CategoryData>> listMap) {
        super(fm);
        mFm = fm;
        mCategoryData = listMap;
        Set<String> keySet = listMap.keySet();
        for (String key : keySet) {
            mFragments.add(new CatalogTabItem(key));
        }
    }

    @Override
    public Fragment getItem(final int position) {
        // Reuses a fragment the manager already holds under the android:switcher tag for this
        // position; otherwise creates a page for the list stored under the title at the same
        // index.
        if (mFm.findFragmentByTag("android:switcher:" + position + ":0") != null) {
            return mFm.findFragmentByTag("android:switcher:" + position + ":0");
        } else {
            return CatalogViewPagerFragment.newInstance(mCategoryData.get(mFragments.get(position).getTextTitle()));
        }
    }

    @Override
    public int getCount() {
        if (mFragments != null) {
            return mFragments.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTextTitle();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class handles the page, the fragment is also removed from the manager in
        // a separate commit.
        super.destroyItem(container, position, object);
        FragmentTransaction trans = mFm.beginTransaction();
        trans.remove((Fragment) object);
        trans.commit();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
        // so all pages are re-created.
        return POSITION_NONE;
    }
}
