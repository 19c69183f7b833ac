/*
 * Supplies the two search tabs to a pager. Position 0 gives the sources fragment and any other
 * position gives the posts fragment; the tab titles come from string resources through the stored
 * context.
 */
package anews.com.views.search;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import anews.com.R;

/**
 * The two search tabs: the sources found and the posts found.
 */
public class SearchFragmentAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public SearchFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SearchSourcesFragment.newInstance();
        }
        return SearchPostsFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The count is fixed at 2. Adding a tab requires changing getItem and getPageTitle as
        // well, since both treat every position other than 0 as the posts tab.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.search_tab_sources : R.string.search_tab_news);
    }
}
