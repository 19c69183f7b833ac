/*
 * Hosts SingleSourceFragment under a toolbar. The main theme is applied before super.onCreate so
 * the window is built with it, and the saved state goes to showFragment.
 */
package anews.com.views.source;

import android.os.Bundle;


import anews.com.R;
import anews.com.utils.AppActivity;
import anews.com.utils.StaticThemeHelper;

/**
 * The posts of one source; SingleSourceFragment reads extra "category_source_data" from this intent.
 */
public class SingleSourcePostsActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StaticThemeHelper.getMainTheme());
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_single_posts_source);
        showFragment(savedInstanceState, SingleSourceFragment.newInstance(), SingleSourceFragment.TAG);
    }
}
