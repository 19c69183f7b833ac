/*
 * Configuration screen for a stack-view home-screen widget: the user picks one feed from a list,
 * and that choice is saved as the widget's settings before the widget is drawn and its update
 * timer started. Setup waits until onResume, so the screen can first send the user to
 * SplashActivity to sign in, or to FirstCheckCategoriesActivity when there is no feed to pick, and
 * then retry on return. The two "sended" flags limit each detour to one attempt; after that the
 * screen finishes.
 */
package ru.dormelor.bestru.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import anews.com.R;

import java.util.ArrayList;

import ru.dormelor.bestru.data.FeedForConfiguration;
import ru.dormelor.bestru.data.WidgetSettings;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.adapter.WidgetFeedPickerAdapter;
import ru.dormelor.bestru.wiget.StackViewWidgetProvider;
import ru.dormelor.bestru.wiget.WidgetNewsSource;

public class WidgetSettingsActivity extends ActionBarActivity {
    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000. The long literal keeps the product
     * in long arithmetic.
     */
    protected static final long DEFOULT_UPDATE_TIME = 30l * 60 * 1000;
    public static final String FEED_CONFIGURATION_ACTION = "feed_configuration_action";

    private enum ConfigurationStates {
        PickFeed,
        PickTime
    }

    private ListView listView;
    private ConfigurationStates state;
    /**
     * Only the PickFeed state reacts to taps. The picked row's feed and category ids, the default
     * update period and widget type 2 are stored for the widget id taken from the launching
     * intent. That id is INVALID_APPWIDGET_ID if the extra is missing. Then the widget is set up
     * and the screen closes.
     */
    private AdapterView.OnItemClickListener configureListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (state) {
                case PickFeed://choose feed
                    settings.setfeedId(feedList.get(position).getfeedId());
                    settings.setCategoryId(feedList.get(position).getCategoryId());
                    settings.setUpdateTime(DEFOULT_UPDATE_TIME);
                    settings.setWidgetType(2);
                    int appWidgetId = getIntent().getExtras().getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    WidgetNewsSource.getInstance(getBaseContext()).putSettingsForWidgetId(appWidgetId, settings);
                    widgetConfigured(appWidgetId);
                    break;
            }

        }
    };
    private ArrayAdapter adapter;
    private ArrayList<FeedForConfiguration> feedList;
    private WidgetSettings settings = new WidgetSettings();
    private boolean inited = false;
    private boolean needMoreFeedIntentSended = false;
    private boolean authIntentSended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_configure);
    }

    @Override
    protected void onResume() {
        // Runs on every resume until init succeeds. An unauthenticated user is sent to
        // SplashActivity once; if they come back still unauthenticated, the next resume finishes
        // the activity instead of looping.
        if (!inited) {
            User user = User.getInstance(this);
            if (user.isAuthInApp()) {
                init();
            } else {
                if (!authIntentSended) {
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.setAction(FEED_CONFIGURATION_ACTION);
                    startActivity(intent);
                    authIntentSended = true;
                } else {
                    finish();
                }
            }
        }
        super.onResume();
    }


    /**
     * inited is set first so a later resume skips init; checkFeedList may clear it again so the
     * list is reloaded after the feed picker returns.
     */
    private void init() {
        inited = true;
        listView = (ListView) findViewById(R.id.configure_widget_list_view);

        feedList = WidgetNewsSource.getInstance(this).getFeedsForConfiguration();

        checkFeedList();


        adapter = new WidgetFeedPickerAdapter(this, feedList);
        state = ConfigurationStates.PickFeed;
        listView.setAdapter(adapter);

        setTitile();
        listView.setOnItemClickListener(configureListener);

    }

    /**
     * One row of list type TypeFeed with a non-null feed id is enough to continue. Otherwise, if
     * neither detour has happened, the user is sent to FirstCheckCategoriesActivity and inited is
     * cleared so onResume reloads the list afterwards. If either detour already happened, the
     * activity finishes. init goes on to build the list in every case.
     */
    private void checkFeedList() {
        boolean needMoreFeeds = true;
        for (FeedForConfiguration item : feedList) {
            if (item.getListType() == FeedForConfiguration.ListTypes.TypeFeed && item.getfeedId() != null) {
                return;
            }
        }
        if(!needMoreFeedIntentSended && !authIntentSended) {
            if (needMoreFeeds) {
                inited = false;
                needMoreFeedIntentSended = true;
                Intent intent = new Intent(this, FirstCheckCategoriesActivity.class);
                intent.setAction(FEED_CONFIGURATION_ACTION);
                startActivity(intent);
            }
        } else {
            finish();
        }
    }

    private void setTitile() {
        switch (state) {
            case PickFeed:
                getSupportActionBar().setTitle(R.string.str_configure_activity_pick_feed_title);
                break;
            case PickTime:
                getSupportActionBar().setTitle(R.string.str_configure_activity_pick_time_title);
                break;
        }
    }


    /**
     * Order matters: the result is set first, the widget views are pushed and the stack data
     * refreshed before the periodic update timer starts, and finish comes last so the host
     * receives RESULT_OK.
     */
    private void widgetConfigured(int appWidgetId) {
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(appWidgetId,
                StackViewWidgetProvider.buildRemoteViews(getApplicationContext(), appWidgetId));

        // Notify the AppWidgetManager for the data changes on our widget
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stackView1);



        StackViewWidgetProvider.initiateWidgetUpdateTimer(this, appWidgetId);

        finish();
    }
}
