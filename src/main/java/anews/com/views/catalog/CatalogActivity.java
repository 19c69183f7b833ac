/*
 * Applies the main theme before super.onCreate, so the theme is in place when the activity and its
 * toolbar layout are built, then passes the saved state with a new CatalogRootFragment and its tag
 * to showFragment.
 */
package anews.com.views.catalog;

import android.os.Bundle;


import anews.com.R;
import anews.com.utils.AppActivity;
import anews.com.utils.StaticThemeHelper;

/**
 * The catalog outside the main screen's tab: categories by region group.
 */
public class CatalogActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StaticThemeHelper.getMainTheme());
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_catalog);
        showFragment(savedInstanceState, CatalogRootFragment.newInstance(), CatalogRootFragment.TAG);
    }
}
