package anews.com.utils;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import anews.com.App;
import anews.com.R;
import anews.com.model.Model;
import anews.com.network.ModelBase;
import anews.com.network.SimpleModel;

/**
 * Base activity of the program: gives its screens the App, the Model and listener registration.
 */
public abstract class AppActivity extends AppCompatActivity {

    private boolean mUpCloses;

    public App getApp() {
        return (App) getApplication();
    }

    public Model getModel() {
        return getApp().getModel();
    }

    /**
     * Adds the listener to the model; the screens remove it themselves when they pause.
     */
    public void registerModelListener(SimpleModel model, ModelBase.Listener listener) {
        model.addListener(listener);
    }

    /**
     * Shows the layout with its "toolbar" as the action bar, whose up button closes the screen.
     */
    protected void setContentViewWithToolbar(int layoutResId) {
        setContentView(layoutResId);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mUpCloses = true;
    }

    /**
     * On a first start, puts the fragment in the layout's "content_view".
     */
    protected void showFragment(Bundle savedInstanceState, Fragment fragment, String tag) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_view, fragment, tag)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mUpCloses && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
