package anews.com.views.source;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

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
        setContentView(R.layout.activity_source);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_view, SourceFragment.newInstance((CategoryData) getIntent().getSerializableExtra(SourceFragment.ARGS_CATEGORY_ID)), SourceFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
