package anews.com.views.help;

import android.os.Bundle;


import anews.com.R;
import anews.com.utils.AppActivity;
import anews.com.utils.StaticThemeHelper;

/**
 * How the app is used: the help texts of its screens, from the drawer's help item.
 */
public class HelpActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StaticThemeHelper.getMainTheme());
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_help);
        getSupportActionBar().setTitle(R.string.help);
    }
}
