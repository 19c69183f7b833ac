/*
 * Hosts the main screen: a toolbar with search, a navigation drawer and a bottom navigation bar
 * that swap content fragments by tag through showFragmentByTag and getContentFragment. At start it
 * shows either the announces list or the category loading screen, based on stored categories and
 * the subscription-load flag. After a theme change it recreates itself and carries the selected
 * tag and tab in intent extras. Push and widget intents go to the full news screen once the splash
 * flow is done. Sign-out wipes cookies, preferences, the network client setup and the database,
 * then returns to authorization.
 */
package anews.com.views.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.App;
import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.IABResultListener;
import anews.com.interfaces.OnAdapterClickListener;
import anews.com.interfaces.OnNavAdapterClickListener;
import anews.com.model.DBHelperFactory;
import anews.com.model.events.dto.EventPushData;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppFragmentActivity;
import anews.com.utils.AppUtils;
import anews.com.utils.StaticThemeHelper;
import anews.com.utils.ui.ExMaterialSearchView;
import anews.com.views.announce.AnnounceFragment;
import anews.com.views.auth.AuthActivity;
import anews.com.views.bookmarks.BookmarksFragment;
import anews.com.views.catalog.CatalogRootFragment;
import anews.com.views.dialogs.LogOutDialogFragment;
import anews.com.views.events.EventsFragment;
import anews.com.views.help.HelpActivity;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.search.SearchActivity;
import anews.com.views.settings.SettingsActivity;
import anews.com.views.splash.SplashActivity;
import anews.com.views.subscriptions.SubscriptionsActivity;
import anews.com.views.subscriptions.SubscriptionsFragment;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class MainActivity extends AppFragmentActivity implements OnAdapterClickListener, OnNavAdapterClickListener, LogOutDialogFragment.LogOutDialogListener, IABResultListener {

    /**
     * Intent extras that carry the selected fragment tag and bottom-navigation item id into the
     * new instance when onStart restarts the activity after a theme change.
     */
    public static final String LAST_FRAGMENT = "last_fragment";
    public static final String LAST_ID_FRAGMENT = "last_id_fragment";
    public static final String NOTIFICATION_DATA = "push";
    public static final String RESULT_ANNOUNCE_BACK_POSITION = "position";
    /**
     * Request code for the sign-in screen; its result intent replaces this activity's intent in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_OPEN_ANNOUNCE = 10;
    /**
     * When a screen reports back with this code, the activity opens authorization and finishes
     * itself.
     */
    public static final int REQUEST_CODE_FINISH_ACTIVITY = 1717;

    static {
        // Lets AppCompat load vector drawables from resources; being in a static block, it runs
        // once when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerViewNavMenu;
    private MainNavAdapter mAdapter;
    private BottomNavigationView mBottomNavigation;
    private MainNavigationAction mMainNavigationAction;
    private MenuItem mSearchItem;
    private ExMaterialSearchView mSearchView;
    /**
     * Overwritten in onCreate with the menu background color before any scroll update applies an
     * alpha to it.
     */
    private Integer mCurrentAppBarColor = Color.parseColor("#778290");
    /**
     * Scroll distance used for the toolbar fade, computed in onCreate as the announce header
     * height minus the app bar and status bar heights.
     */
    private int mTopHeight;
    private View mViewToolBarShadow;
    private Handler mHandler = new Handler();
    /**
     * True during the short window after a first tap on the announces tab; a second tap inside
     * that window counts as a double tap.
     */
    private boolean isNeedScrollToTop = false;
    /**
     * Closes the double-tap window when the delay runs out.
     */
    private Runnable mRunnableDoubleClick = new Runnable() {
        @Override
        public void run() {
            isNeedScrollToTop = false;
        }
    };

    //Обработка кликов в нижней навигации
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // Any tab selection clears a pending onboarding action, so back no longer returns to
            // announces after that.
            mMainNavigationAction = null;

            switch (item.getItemId()) {
                case R.id.announces:

                    showFragmentByTag("AnnounceFragment");

                    //При двойном нажатии на анонсы скролим список наверх
                    if (!isNeedScrollToTop) {
                        // The first tap opens a 1500 ms window. For example, a second tap 800 ms
                        // later cancels the timer and scrolls the list to the top, while a tap at
                        // 2000 ms just opens a new window.
                        isNeedScrollToTop = true;
                        mHandler.postDelayed(mRunnableDoubleClick, 1500);
                    } else {
                        // The pending reset is removed so it cannot fire later and cut short the
                        // window opened by a following first tap.
                        mHandler.removeCallbacks(mRunnableDoubleClick);
                        isNeedScrollToTop = false;

                        AnnounceFragment fragment = (AnnounceFragment) getSupportFragmentManager().findFragmentByTag("AnnounceFragment");

                        if (fragment != null) {
                            fragment.scrollToTop();
                        }
                    }

                    return true;

                case R.id.catalog:

                    showFragmentByTag("CatalogRootFragment");

                    return true;

                case R.id.events:

                    showFragmentByTag("EventsFragment");

                    return true;

                case R.id.subscribes:

                    showFragmentByTag("SubscriptionsFragment");

                    return true;

                case R.id.bookmarks:

                    showFragmentByTag("BookmarksFragment");

                    return true;
            }

            // Item ids not handled above are still reported as selected.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // its attributes.
        getTheme().applyStyle(StaticThemeHelper.getMainTheme(), true);

        // A tag carried over by a theme restart is set as the selected fragment before
        // super.onCreate runs. The extra is then removed so it is not applied again.
        if (getIntent().hasExtra(LAST_FRAGMENT)) {
            setSelectedTag(getIntent().getStringExtra(LAST_FRAGMENT));
            getIntent().removeExtra(LAST_FRAGMENT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        mBottomNavigation = findViewById(R.id.bottom_navigation);
        mSearchView = findViewById(R.id.search_view);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mViewToolBarShadow = findViewById(R.id.view_toolbar_shadow);

        mRecyclerViewNavMenu = mDrawerLayout.findViewById(R.id.recycler_nav_menu);

        TextView textAppVersion = findViewById(R.id.text_app_version);
        textAppVersion.setText("v." + AppUtils.getAppVersion(this));

        setSupportActionBar(mToolbar);

        // For example, a 300 px header with a 56 px app bar and a 24 px status bar gives a fade
        // distance of 220 px.
        mTopHeight = (int) (getResources().getDimension(R.dimen.announce_top_height) - AppUtils.getAppBarHeight(this) - AppUtils.getStatusBarHeight(this));
        mCurrentAppBarColor = getResources().getColor(R.color.menu_background);

        //Инициализируем адаптер навигационного меню
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerViewNavMenu.setLayoutManager(mLinearLayoutManager);
        mAdapter = new MainNavAdapter(this);
        mRecyclerViewNavMenu.setAdapter(mAdapter);

        //Создаем и добавляем слушатель для навигационного меню
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        //Настраиваем нижнюю навигацию
        mBottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // A null tint list keeps the icons' own colors instead of tinting them by selection state.
        mBottomNavigation.setItemIconTintList(null);

        //При пересоздании активити обновляем выбранный таб
        if (getIntent().hasExtra(LAST_ID_FRAGMENT)) {
            // Setting the selected item fires the tab listener, which shows that tab's fragment.
            // The announces tab is the fallback default.
            mBottomNavigation.setSelectedItemId(getIntent().getIntExtra(LAST_ID_FRAGMENT, R.id.announces));
            getIntent().removeExtra(LAST_ID_FRAGMENT);
        }

        //Инициализируем поиск
        mSearchView.setVoiceSearch(false);
        mSearchView.setEllipsize(true);
        TextView searchText = mSearchView.getSearchTextView();
        searchText.setHintTextColor(getResources().getColor(R.color.comments_black_gradient));
        mSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries of three or more characters close the search and open the search screen.
                // For example, "ab" shows a length warning and leaves the search open, and an
                // empty query does nothing. True is returned in every case.
                if (!TextUtils.isEmpty(query) && query.length() > 2) {
                    mSearchView.closeSearch();

                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra("search_text", query);
                    startActivity(intent);

                    return true;
                } else if (!TextUtils.isEmpty(query) && query.length() <= 2) {
                    getApp().showToastInTop(getString(R.string.search_length_error), false);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Handles a push, widget or splash requirement carried by the launch intent once the views
        // exist.
        checkPushNotification();
    }

    @Override
    protected Fragment getContentFragment(String tag) {

        Fragment fragment = null;

        if ("AnnounceFragment".equals(tag)) {
            fragment = AnnounceFragment.newInstance();
        } else if ("CatalogRootFragment".equals(tag)) {
            fragment = CatalogRootFragment.newInstance();
        } else if ("BookmarksFragment".equals(tag)) {
            fragment = BookmarksFragment.newInstance();
        } else if ("EventsFragment".equals(tag)) {
            fragment = EventsFragment.newInstance();
        } else if ("SubscriptionsFragment".equals(tag)) {
            fragment = SubscriptionsFragment.newInstance();
        } else if (EmptyCategoriesFragment.TAG.equals(tag)) {
            fragment = new EmptyCategoriesFragment();
        } else {
            fragment = AnnounceFragment.newInstance();
        }

        return fragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A pending theme change is consumed first, so the restarted instance does not restart
        // again. The current tag and tab travel in the intent for onCreate to restore.
        if (GlobalPreferences.getInstance().isNeedUpdateTheme()) {
            GlobalPreferences.getInstance().setUpdateTheme(false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(LAST_FRAGMENT, getSelectedTag());
            intent.putExtra(LAST_ID_FRAGMENT, mBottomNavigation.getSelectedItemId());
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getModel().getBlackListInfo().getBlackList();

        //Обновляем header шторки
        mAdapter.updateHeader();

        // While subscriptions still have to be loaded, the category loading screen is shown.
        // Otherwise a bottom bar hidden by that screen is made visible again.
        if (ProfilePreferences.getInstance().isNeedLoadSubscribe()) {
            showFragmentByTag(EmptyCategoriesFragment.TAG);
        } else {
            if(mBottomNavigation.getVisibility() == View.GONE){
                mBottomNavigation.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one because checkPushNotification reads getIntent().
        setIntent(intent);

        if (intent != null) {
            checkPushNotification();
        }
    }

    /**
     * The splash screen runs first when a migration is needed or the splash was never shown. Only
     * after that is a push payload or a widget extra routed to the full news screen, and when this
     * activity is not the task root it finishes itself after routing. Request code 20 makes
     * onActivityResult run this check again.
     */
    private void checkPushNotification(){
        if (AppUtils.isNeedMigration()){
            startActivityForResult(new Intent(this, SplashActivity.class), 20);
        } else if (!GlobalPreferences.getInstance().isSplashShowed()){
            startActivityForResult(new Intent(this, SplashActivity.class), 30);
        } else {
            if (getIntent().getExtras()!=null){
                if(getIntent().getExtras().containsKey(NOTIFICATION_DATA)){
                    // Only a non-null payload is routed; without one the activity stays open and
                    // nothing is started.
                    EventPushData data = (EventPushData) getIntent().getSerializableExtra(NOTIFICATION_DATA);
                    if (data!=null) {
                        showNotificationActivity(data);
                        if (!isTaskRoot()) {
                            finish();
                        }
                    }
                } else if (getIntent().getExtras().containsKey("extra_widget")){
                    showNewsFromWidget(getIntent().getExtras());
                    if (!isTaskRoot()) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Opens the full news screen for the pushed post id, marked as coming from a push. NEW_TASK is
     * set because the start goes through the application context, and REORDER_TO_FRONT brings an
     * existing instance forward.
     */
    private void showNotificationActivity(EventPushData data){
        startActivity(new Intent(getApplicationContext(), FullNewsActivity.class)
                .putExtra("push", true)
                .putExtra("announce_id", data.getPostId())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Passes every widget extra on unchanged to the full news screen.
     */
    private void showNewsFromWidget(Bundle bundle){
        startActivity(new Intent(getApplicationContext(), FullNewsActivity.class)
                .putExtras(bundle)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Takes the content's scroll offset so the toolbar background and its shadow are updated
     * together.
     */
    public void updateAlphaToolBarAndShadow(int scrollY) {
        updateAlphaToolBar(scrollY);
        updateAlphaShadow(scrollY);
    }

    /**
     * Passing mTopHeight treats the content as scrolled through the whole fade distance. When
     * withShadow is false, the shadow gets 0 instead.
     */
    public void disableAlphaToolbar(boolean withShadow) {
        updateAlphaToolBar(mTopHeight);
        updateAlphaShadow(withShadow ? mTopHeight : 0);
    }

    private void updateAlphaToolBar(int scrollY) {
        // Posted to the view's queue, so the color is set on the UI thread, using
        // mCurrentAppBarColor as it is when the runnable runs.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                mToolbar.setBackgroundColor(AppUtils.getColorWithAlpha(mCurrentAppBarColor, AppUtils.getAlphaFactor(scrollY, mTopHeight, false)));
            }
        });
    }

    private void updateAlphaShadow(int scrollY) {
        mViewToolBarShadow.post(new Runnable() {
            @Override
            public void run() {
                mViewToolBarShadow.setAlpha(AppUtils.getAlphaFactor(scrollY, mTopHeight, true));
            }
        });
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }


    @Override
    protected String getDefaultFragmentTag() {

        //Отрисовываем анонсы, если есть категории и не нужно загружать подписки, иначе экран загрузки категорий
        if (DBHelperFactory.getHelper().getCategoryDataDao().isHasCategories() && !ProfilePreferences.getInstance().isNeedLoadSubscribe()) {
            return "AnnounceFragment";
        } else {
            return EmptyCategoriesFragment.TAG;
        }
    }

    @Override
    public void onBackPressed() {

        // If the drawer is open, back will close it
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // If the search is open, back will close it
        if (mSearchView.isSearchOpen()) {
            mSearchView.closeSearch();
            return;
        }

        // A pending onboarding action takes one back press instead of letting the activity close.
        if (mMainNavigationAction != null) {

            //После перехода из онбординга возвращаемся на анонсы
            if (mMainNavigationAction.getFrom() == R.id.on_boarding && ("EventsFragment".equals(getSelectedTag()) || "CatalogRootFragment".equals(getSelectedTag()))) {
                // Selecting announces here also fires the tab listener, which clears
                // mMainNavigationAction as well.
                mBottomNavigation.setSelectedItemId(R.id.announces);
            }

            mMainNavigationAction = null;

            return;
        }

        super.onBackPressed();
    }

    public void showCatalog ( ) {
        mBottomNavigation.setSelectedItemId(R.id.catalog);
    }

    public void showCatalogFragment ( ) {
        mBottomNavigation.setSelectedItemId(R.id.catalog);
        // This must come after selecting the tab: the tab listener sets mMainNavigationAction to
        // null, so swapping the two lines would lose the onboarding origin.
        mMainNavigationAction = new MainNavigationAction(R.id.catalog, R.id.on_boarding);
    }

    public void showEventsFragment ( ) {
        mBottomNavigation.setSelectedItemId(R.id.events);
        // Same ordering as showCatalogFragment: the action is recorded only after the listener has
        // run.
        mMainNavigationAction = new MainNavigationAction(R.id.events, R.id.on_boarding);
    }

    //Обработчик кликов в навигационном меню
    @Override
    public void onAdapterClickItem(View view) {

        switch (view.getId()) {
            case R.id.menu_text:
                // The tapped view's tag holds the fragment tag to show. An empty or missing tag
                // only closes the drawer.
                String targetFragment = (String) view.getTag();
                if (!TextUtils.isEmpty(targetFragment)) {
                    showFragmentByTag(targetFragment);
                }
                break;
        }

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    //Обработчик кликов в меню навигационной шторки
    @Override
    public void onNavAdapterClickItem(NavAdapterItem item) {

        Intent intent = null;

        switch (item.getType()) {

            case HEADER_ITEM:

                //При нажатии на header открываем экран авторизации, только в том случае если пользователь не авторизован
                if (AppUtils.isAuthorized()) {
                    // For an authorized user nothing happens, and the early return leaves the
                    // drawer open.
                    return;
                } else {
                    signIn();
                }

                break;

            case MENU_ITEM:

                // Menu entries are told apart by their title resource. Most set an intent that is
                // started below, while sign-out shows a confirmation dialog instead.
                if (item.getTitleResId() == R.string.subscriptions) {
                    intent = new Intent(MainActivity.this, SubscriptionsActivity.class);
                } else if (item.getTitleResId() == R.string.confid) {
                    // Opens an external web page in whatever app handles ACTION_VIEW.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://portal.example/app-policy/"));
                } else if (item.getTitleResId() == R.string.contacts) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://portal.example/contacts/"));
                } else if (item.getTitleResId() == R.string.settings) {
                    intent = new Intent(MainActivity.this, SettingsActivity.class);
                } else if (item.getTitleResId() == R.string.help) {
                    intent = new Intent(MainActivity.this, HelpActivity.class);
                } else if (item.getTitleResId() == R.string.sign_out) {
                    signOut();
                }

                break;
        }

        if (intent != null) {
            startActivity(intent);
        }

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void signIn() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("extra_session_id", "outside");
        // Started for a result so the returned intent replaces this activity's intent.
        startActivityForResult(intent, REQUEST_CODE_OPEN_ANNOUNCE);
    }

    private void signOut() {
        // Only shows the dialog; the actual wipe is in logout().
        LogOutDialogFragment.newInstance().show(getSupportFragmentManager(), "LogOutDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        //Инициализируем поиск
        mSearchItem = menu.findItem(R.id.action_search);
        // Binds the search view to the toolbar action so tapping the action opens the search.
        mSearchView.setMenuItem(mSearchItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_CODE_OPEN_ANNOUNCE:
                // The sign-in result becomes the current intent, which later getIntent() calls
                // return.
                setIntent(data);
                break;

            case REQUEST_CODE_FINISH_ACTIVITY:
                Intent authIntent = new Intent(this, AuthActivity.class);
                startActivity(authIntent);
                finish();
                break;

            case 20:
                // Once the migration splash returns, the intent is checked again so a pending push
                // or widget request is still handled.
                checkPushNotification();
                break;
        }
    }

    public void hideBottomNavigation() {
        mBottomNavigation.setVisibility(View.GONE);
    }

    public void showBottomNavigation() {
        AppUtils.logD("Hide_bug", "showBottomNavigation");
        mBottomNavigation.setVisibility(View.VISIBLE);
        // Selecting announces fires the tab listener, which shows the announces fragment in place
        // of the category loading screen.
        mBottomNavigation.setSelectedItemId(R.id.announces);
    }

    @Override
    public void logout() {
        // Session data, preferences and the database are cleared before authorization opens, and
        // finish() removes this screen from the back stack.
        Analytics.trackEvent(this, "Logout", "Activity", "Logout");

        //reset cookie
        SharedPrefsCookiePersistor mCookiePersistor = new SharedPrefsCookiePersistor(App.getInstance());
        mCookiePersistor.clear();

        //reset profile data
        ProfilePreferences.getInstance().wipeAllSavedData();
        GlobalPreferences.getInstance().wipeAllSavedData();

        //reset retrofit
        App.getInstance().initRetrofit();

        //reset DB
        DBHelperFactory.getHelper().clearDB();

        //go auth activity
        startActivity(new Intent(this, AuthActivity.class));
        finish();
    }

    @Override
    public void onSuccessPurchases() {
        // After a successful purchase, calls clearAd on the announces fragment if it is attached.
        // The error callback below does nothing.
        AnnounceFragment fragment = (AnnounceFragment) getSupportFragmentManager().findFragmentByTag("AnnounceFragment");
        if (fragment != null) {
            fragment.clearAd();
        }
    }

    @Override
    public void onErrorPurchases(int errorCode) {

    }
}
