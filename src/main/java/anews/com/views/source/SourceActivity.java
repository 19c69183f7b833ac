/*
 * Hosts SourceFragment for one category. The CategoryData serialized in the intent under
 * SourceFragment.ARGS_CATEGORY_ID goes to the fragment's factory, and the main theme is set before
 * super.onCreate.
 */
package anews.com.views.source;

import android.os.Bundle;


import anews.com.R;
import anews.com.model.categories.dto.CategoryData;
import anews.com.utils.AppActivity;
import anews.com.utils.StaticThemeHelper;

/**
 * The sources of the category passed as extra "category_id" (a CategoryData).
 */
public class SourceActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StaticThemeHelper.getMainTheme());
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_source);
        // A missing extra reaches newInstance as null.
        showFragment(savedInstanceState, SourceFragment.newInstance((CategoryData) getIntent().getSerializableExtra(SourceFragment.ARGS_CATEGORY_ID)), SourceFragment.TAG);
    }
}
