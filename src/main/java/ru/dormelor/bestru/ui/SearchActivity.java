/*
 * Hosts a catalog search screen: a toolbar SearchView passes its text to a CatalogSearchFragment,
 * which filters once the query has at least three characters and is cleared otherwise. The
 * activity's result starts as RESULT_CANCELED. It becomes RESULT_OK carrying RESULT=1 once the
 * fragment reports a feed change, so the caller can tell whether anything was altered.
 */
package ru.dormelor.bestru.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import anews.com.R;

import ru.dormelor.bestru.ui.fragment.CatalogSearchFragment;

public class SearchActivity extends ActionBarActivity implements SearchView.OnQueryTextListener {
    private static final int MIN_SEARCH_WIDTH = 3;
    public static final String RESULT = "search_result";
    private final int CHANGED = 1;
    /**
     * Given to each search fragment; every call sets the same RESULT_OK intent, so repeated change
     * reports do no harm.
     */
    OnFeedChangedListener onChangedAnnounceListener = new OnFeedChangedListener() {
        @Override
        public void feedChanged() {
            Intent data;
            data = new Intent();
            data.putExtra(RESULT, CHANGED);
            setResult(RESULT_OK, data);
        }
    };
    private SearchView mSearchView;
    private Toolbar mToolbar;

    private CatalogSearchFragment searchFragment;
    private static final String SEARCH_FRAGMENT_TAG = "search_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the result for a back press or Up when no feed changed; only
        // onChangedAnnounceListener replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_search_catalog);

        initActionBar();
        // Here set the default category to search in
        setSearchFragment(null);
    }

    private void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.str_search_hint));
        // Opens the search field already expanded instead of showing a collapsed icon.
        mSearchView.setIconified(false);
        mSearchView.setMinimumWidth(-1);

    }

    /**
     * Builds a fragment for the category (null gives the default) and replaces whatever sits in
     * the content frame under SEARCH_FRAGMENT_TAG. The change listener is attached before the
     * commit, so changes are reported from the start.
     */
    private void setSearchFragment(String category) {
        searchFragment = CatalogSearchFragment.newInstance(category);
        searchFragment.setOnCatalogChangedListener(onChangedAnnounceListener);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.activity_search_content_frame, searchFragment, SEARCH_FRAGMENT_TAG);
        ft.commit();
        getSupportActionBar().setTitle("Search");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up closes the screen and keeps whatever result has been set so far.
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Example: "ne" (length 2) clears the results, while "new" (length 3) filters. Returning
        // false leaves the SearchView's own handling in place.
        if (query.length() >= MIN_SEARCH_WIDTH) {
            // Filter search
            searchFragment.filter(query);
        } else {
            clearSearch();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    private void clearSearch() {
        // The null check turns clearing into a no-op when no fragment exists yet.
        if (searchFragment != null) {
            searchFragment.clearSearch();
        }
    }

    public interface OnFeedChangedListener {
        void feedChanged();
    }

}
