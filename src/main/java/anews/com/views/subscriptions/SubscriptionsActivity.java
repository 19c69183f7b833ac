/*
 * Hosts SubscriptionsFragment under a toolbar. The main theme is set before super.onCreate, and
 * showFragment receives the saved state along with the fragment's tag.
 */
package anews.com.views.subscriptions;

import android.os.Bundle;


import anews.com.R;
import anews.com.utils.AppActivity;
import anews.com.utils.StaticThemeHelper;

/**
 * The user's subscriptions outside the main screen's tab.
 */
public class SubscriptionsActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StaticThemeHelper.getMainTheme());
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_subscriptions);
        showFragment(savedInstanceState, SubscriptionsFragment.newInstance(), SubscriptionsFragment.TAG);
    }
}
