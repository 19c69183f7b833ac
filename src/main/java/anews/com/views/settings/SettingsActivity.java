package anews.com.views.settings;

import android.os.Bundle;
import android.view.MenuItem;


import anews.com.R;
import anews.com.utils.AppActivity;
import anews.com.utils.StaticThemeHelper;

/**
 * The settings: theme, main screen (top, announce style, region), reading and the black list.
 * Started with the extra "show_only_style" it shows the announce style alone.
 */
public class SettingsActivity extends AppActivity {

    public static final String EXTRA_SHOW_ONLY_STYLE = "show_only_style";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StaticThemeHelper.getMainTheme());
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_settings);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,
                            SettingsFragment.newInstance(getIntent().hasExtra(EXTRA_SHOW_ONLY_STYLE)))
                    .commit();
        }
    }

    /**
     * Opens the black list over the settings; back returns to them.
     */
    void showBlackList() {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new BlackListFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
