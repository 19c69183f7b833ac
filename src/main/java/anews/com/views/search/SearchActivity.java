/*
 * Hosts the search screen. It applies the main theme before super.onCreate, sets up the toolbar
 * layout and shows SearchRootFragment, passing savedInstanceState to showFragment.
 */
package anews.com.views.search;

import android.os.Bundle;


import anews.com.R;
import anews.com.utils.AppActivity;
import anews.com.utils.StaticThemeHelper;

/**
 * Search results for extra "search_text"; SearchRootFragment reads it from this intent.
 */
public class SearchActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StaticThemeHelper.getMainTheme());
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_search);
        showFragment(savedInstanceState, SearchRootFragment.newInstance(), SearchRootFragment.TAG);
    }
}
