/*
 * Lets the user choose which subscription feeds a newly placed widget. It starts with a canceled
 * result, reads the widget ID from the intent, and lists the user's subscriptions from
 * WidgetSubscriptionsInfo, listening for updates only between onResume and onPause. Picking an
 * item saves it as the widget's source, then builds and pushes the widget views. It then sets the
 * refresh alarm through AnewsWidgetProvider and finishes with RESULT_OK and the ID. The add button
 * opens SplashActivity.
 */
package anews.com.views.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.widget.WidgetSubscriptionsInfo;
import anews.com.model.widget.dto.WidgetSourceItem;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.WidgetPreferences;
import anews.com.utils.AppActivity;
import anews.com.views.splash.SplashActivity;
import anews.com.views.widget.adapter.WidgetSubscribesAdapter;

import java.util.ArrayList;

/**
 * The configuration screen for the {@link AnewsWidgetProvider AnewsWidgetProvider} AppWidget.
 */
public class AnewsWidgetConfigureActivity extends AppActivity implements View.OnClickListener {

    /**
     * Stays INVALID when the intent lacks the extra, which makes onCreate finish at once.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private RecyclerView mRecyclerView;
    private WidgetSubscribesAdapter mWidgetSubscribesAdapter;
    private View mEmptyView;
    private OnCategorySourceClickListener mListener = new OnCategorySourceClickListener() {
        @Override
        public void onCategoryClicked(CategorySourceData data) {
            // The source is saved first, then the widget views are built and pushed, then the
            // alarm is set, and only then is the result returned.
            WidgetPreferences.getInstance().saveWidgetSource(mAppWidgetId, data);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AnewsWidgetConfigureActivity.this);
            appWidgetManager.updateAppWidget(mAppWidgetId,
                    AnewsWidgetProvider.buildAppWidget(AnewsWidgetConfigureActivity.this,
                            mAppWidgetId));
            AnewsWidgetProvider.configAlarmManager(AnewsWidgetConfigureActivity.this, mAppWidgetId);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

            // RESULT_OK with the ID replaces the CANCELED result set in onCreate, so the host
            // keeps the widget.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_config_activity);

        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Must be assigned here because onResume and onPause both use it.
        mSubscriptionsInfo = getModel().getWidgetSubscriptionsInfo();

        mEmptyView = findViewById(R.id.view_no_sources);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_sources);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mWidgetSubscribesAdapter = new WidgetSubscribesAdapter(mListener);

        mRecyclerView.setAdapter(mWidgetSubscribesAdapter);

        findViewById(R.id.add_button).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSubscriptionsInfo.removeListener(mSubscriptionsListener, false);
    }

    @Override
    protected void onResume() {
        // The listener is registered before getUserSubscriptions is called, so the update that
        // request triggers can reach it.
        registerModelListener(mSubscriptionsInfo, mSubscriptionsListener);
        super.onResume();
        mSubscriptionsInfo.getUserSubscriptions();
    }

    @Override
    public void onClick(View v) {
        // The add button only opens SplashActivity and leaves this screen on the back stack.
        startActivity(new Intent(this, SplashActivity.class));
    }

    private WidgetSubscriptionsInfo mSubscriptionsInfo;
    private ModelBase.Listener mSubscriptionsListener = new ModelBase.Listener<ArrayList<WidgetSourceItem>, Void>() {
        @Override
        public void onStateChanged(ModelData<ArrayList<WidgetSourceItem>, Void> model) {
            // Intermediate states while the model is still updating are ignored.
            if (mSubscriptionsInfo.isUpdating() || model == null) {
                return;
            }

            ArrayList<WidgetSourceItem> items = model.getData();
            // Null data leaves both the adapter and the empty view as they are.
            if (items != null) {
                mWidgetSubscribesAdapter.setItems(model.getData());

                //Show the empty view when the list holds a single item
                if (items.size() ==  1) {
                    // With zero items, or two or more, the empty view is hidden.
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(ModelError error) {}
    };
}
