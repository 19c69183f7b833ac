package anews.com.views.source;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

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
        setContentView(R.layout.activity_single_posts_source);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_view, SingleSourceFragment.newInstance(), SingleSourceFragment.TAG)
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
