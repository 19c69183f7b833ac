/*
 * Hosts the list of category pagers backed by ListForPagersAdapter and drives the action-bar
 * refresh icon from the adapter's start and finish load callbacks. Setup follows the fragment
 * lifecycle: onCreate builds the showcase options, onCreateView inflates the list and the "more"
 * footer, and onActivityCreated creates the adapter, attaches the footer, shows the first-run hint
 * and sets the adapter. Menu items and row buttons launch other activities with fixed request
 * codes. A result from the full-news screen is passed back to the adapter with updateFeed. A
 * one-time hint is shown until its "hasShot" flag is stored.
 */
package ru.dormelor.bestru.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import anews.com.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.github.espiandev.showcaseview.ShowcaseView;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.social.twitter.TwitterActivity;
import ru.dormelor.bestru.social.twitter.TwitterManager;
import ru.dormelor.bestru.social.vkontakte.VkontakteActivity;
import ru.dormelor.bestru.ui.MergeCategoriesActivity;
import ru.dormelor.bestru.ui.MergeFeedsActivity;
import ru.dormelor.bestru.ui.ProfileActivity;
import ru.dormelor.bestru.ui.adapter.IOnChangeStateLoadingListener;
import ru.dormelor.bestru.ui.adapter.ListForPagersAdapter;
import ru.dormelor.bestru.ui.view.OPPListView;
import ru.dormelor.bestru.utill.AnimationManager;
import ru.dormelor.bestru.utill.FacebookUtil;
import ru.dormelor.bestru.utill.Logger;

public class CategoriesListFragment extends SherlockFragment implements View.OnClickListener, Constants, IOnChangeStateLoadingListener,
        ShowcaseView.OnShowcaseEventListener {

    public static final String TAG = CategoriesListFragment.class.getSimpleName();
    /**
     * Same value SocialPagerAdapter passes to startActivityForResult when an announce is opened;
     * onActivityResult uses it to recognise that result.
     */
    public static final int REQUEST_CODE_OPEN_ANNOUNCE = 1001;

    private static final String PREFS_SHOWCASE_INTERNAL = null;

    private AnimationDrawable topAnim;

    private Map<ICategoryElement, Boolean> mUpdatingCategory = new LinkedHashMap<ICategoryElement, Boolean>();
    /**
     * Passed as the second argument to every adapter update; it starts true, is cleared by
     * disableUpdateFromServer and is set again by the refresh menu item.
     */
    private boolean mUpdateFromServer = true;

    private Activity mContext;

    private ListForPagersAdapter mAdapter;
    private AnimationDrawable refreshDrawable;
    private MenuItem refreshItem;
    private OPPListView mAnnouncesList;

    private Menu mMenu;
    /**
     * Created in onCreateView on the UI thread, so runnables posted to it run on that thread.
     */
    private Handler mHander;
    private LayoutInflater mInflater;
    private Session.StatusCallback mFbCallback;

    private View firstViews;
    private ImageView btnFirstFeed;

    View mBtnMore;

    private ShowcaseView.ConfigOptions co;

    /**
     * Здесь надо получить список категорий, если захочешь обновить
     */
    void updateCagoriesList(Context c) {
        Logger.logVerbose(TAG, "start getCategories");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHander = new Handler();

        View root = inflater.inflate(R.layout.fragment_categories_lay, container, false);
        mAnnouncesList = (OPPListView) root.findViewById(R.id.fragment_categories_lv);
        // The footer is inflated here, but it is only attached in onActivityCreated, once the
        // adapter exists.
        mBtnMore = inflater.inflate(R.layout.btn_more, null);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        mInflater = LayoutInflater.from(mContext);

        boolean syncWithServer = true;
        Bundle args = getArguments();
        if ((args != null)) {
            // A "firstStart" argument of true turns server sync off; no arguments, or "firstStart"
            // false, keep it on.
            syncWithServer = !args.getBoolean("firstStart", true);
        }

        mAdapter = new ListForPagersAdapter(getActivity(), syncWithServer, mAnnouncesList);

        mBtnMore.findViewById(R.id.btn_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getSherlockActivity(), MergeCategoriesActivity.class), 3);
            }
        });
        // The footer is added before setAdapter, which ListView needs on older platform versions.
        mAnnouncesList.addFooterView(mBtnMore);
        // Called after mAdapter is assigned, so the hint can hand the showcase options to the
        // adapter.
        showCouch();

        mAnnouncesList.setAdapter(mAdapter);
        // Registers this fragment for the adapter's start and finish load events, which toggle the
        // refresh animation.
        mAdapter.setListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // configure showcase view
        co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        co.noButton = false;
        // Only shotType 1 lets neverShowCouch store the "hasShot" flag.
        co.shotType = 1;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is only assigned in onActivityCreated, so this relies on that step having run.
        mAdapter.onDestroy();

        Logger.logVerbose("doubleCatsLog", "onDestroy > clearCategoriesMap");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getSherlockActivity().getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        this.mMenu = menu;
        // Kept so the loading animation can swap this item's icon; it stays null until the menu is
        // created.
        refreshItem = mMenu.findItem(R.id.menu_refresh);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:

                // настройка категорий (лента)
                getActivity().startActivityForResult(new Intent(getSherlockActivity(), MergeCategoriesActivity.class), 3);
                result = true;
                break;

            case R.id.menu_profile:

                // открываем профиль пользователя
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                getActivity().startActivityForResult(profileIntent, 9);

                result = true;
                break;

            case R.id.menu_refresh:

                // A manual refresh always asks for server data, even after disableUpdateFromServer
                // was called.
                mUpdateFromServer = true;

                update();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void disableUpdateFromServer() {
        mUpdateFromServer = false;
    }

    public void update() {
        startMainAnimation();

        // update passes false as the first adapter argument and notifyData passes true; both pass
        // the current server flag.
        mAdapter.update(false, mUpdateFromServer);
    }

    public void notifyData() {
        startMainAnimation();

        mAdapter.update(true, mUpdateFromServer);
    }

    /*
     * Показываем новым пользователям подсказку
     */
    private void showCouch() {

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_SHOWCASE_INTERNAL, 0);

        boolean hasShot = settings.getBoolean("hasShot", false);
        // The hint runs once: after the button click, neverShowCouch stores "hasShot" and later
        // calls skip this block.
        if (!hasShot) {

            // On API 11 and up the platform home id is targeted, on older versions the
            // ActionBarSherlock home id.
            final ShowcaseView svhome = ShowcaseView.insertShowcaseView(Build.VERSION.SDK_INT >= 11 ? android.R.id.home : R.id.abs__home,
                    getSherlockActivity(), "", getResources().getString(R.string.str_couch_add_new_source), co);
            svhome.setButton(R.drawable.accaunt_login_button, getActivity().getResources().getString(R.string.str_btn_next));

            final ListForPagersAdapter localAdapter = mAdapter;
            if (localAdapter != null) {
                localAdapter.setCouchVisible(true, co);
            }

            svhome.overrideButtonClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    svhome.hide();

                    neverShowCouch();

                    // The adapter's own hint is shown 200ms after the first one hides.
                    mAnnouncesList.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            localAdapter.showCouch();
                        }
                    }, 200);
                }
            });
        }
    }

    /*
     * Больше не будем показывать заставку для знакомства
     */
    @SuppressLint("NewApi")
    private void neverShowCouch() {
        if (co.shotType == 1) {
            // Never show again
            SharedPreferences internal = getActivity().getSharedPreferences(PREFS_SHOWCASE_INTERNAL, 0);
            // apply() writes asynchronously and exists from Gingerbread on; older versions fall
            // back to the synchronous commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // apply is more efficient if API level supports it
                internal.edit().putBoolean("hasShot", true).apply();
            } else {
                internal.edit().putBoolean("hasShot", true).commit();
            }

        }
    }

    public void startMainAnimation() {
        // start round loading
        refreshDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.preloader);
        if (refreshItem != null) {
            refreshItem.setIcon(refreshDrawable);
            refreshDrawable.stop();
            refreshDrawable.start();

            // Disabling the item blocks further refresh taps until stopMainAnimation re-enables
            // it.
            refreshItem.setEnabled(false);
        }
    }

    public void stopMainAnimation() {

        // The icon and enabled state are restored only while the animation is running, so a second
        // stop call does nothing.
        if (refreshDrawable != null && refreshDrawable.isRunning()) {
            refreshDrawable.stop();
            refreshItem.setIcon(R.drawable.refresh_button);
            refreshItem.setEnabled(true);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.list_row_channel_btn_edit_feeds: {

                AnimationManager.INSTANCE.animate(v, AnimationManager.AnimationStyle.rotationY, new Runnable() {

                    @Override
                    public void run() {
                        // The edit-feeds button carries its category in the view tag; it is read
                        // after the rotation animation ends and sent to MergeFeedsActivity with
                        // request code 1.
                        ICategoryElement category = (ICategoryElement) v.getTag();
                        Intent addFeedIntent = new Intent(mContext, MergeFeedsActivity.class);
                        addFeedIntent.putExtra("categoryObject", category);
                        getActivity().startActivityForResult(addFeedIntent, 1);
                    }
                });

                break;
            }
            case R.id.list_row_auth_btn: {

                // Auth buttons carry the feed key string in their tag; keys other than facebook,
                // twitter or vkontakte do nothing.
                String feedKey = (String) v.getTag();

                Intent intent;

                if ("facebook".equals(feedKey)) {
                    // authorize with facebook
                    Session.openActiveSession(getActivity(), true, mFbCallback, FacebookUtil.getPermissions());
                } else if ("twitter".equals(feedKey)) {
                    // open twitter activity now
                    TwitterManager managerTwitter = new TwitterManager();

                    // TwitterActivity is opened only when TwitterManager.login returns false.
                    if (!managerTwitter.login(getActivity())) {
                        intent = new Intent(getActivity(), TwitterActivity.class);
                        getActivity().startActivityForResult(intent, 5);
                    }

                } else if ("vkontakte".equals(feedKey)) {
                    // open vkontakte activity now
                    intent = new Intent(getActivity(), VkontakteActivity.class);
                    getActivity().startActivityForResult(intent, 6);
                }

                break;
            }
            default:
                break;
        }
    }

    public void onFbAuthComplete() {
        // Posting through the handler runs notifyData on the UI thread whichever thread calls
        // this, and it needs onCreateView to have created the handler.
        mHander.post(new Runnable() {

            @Override
            public void run() {
                notifyData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is applied only for the announce request code and when result data is
        // present; a missing "curPosititon" extra gives position 0.
        if (requestCode == REQUEST_CODE_OPEN_ANNOUNCE && data != null) {
            String announceId = data.getStringExtra("announce_id");
            ICategoryElement cat = (ICategoryElement) data.getSerializableExtra("categoryObject");
            FeedElement feed = (FeedElement) data.getSerializableExtra("feedObject");
            boolean mWasLoad = data.getBooleanExtra("wasLoad", false);
            int curPosition = data.getIntExtra("curPosititon", 0);

            mAdapter.updateFeed(cat, feed, announceId, mWasLoad, curPosition);
        }
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
    }

    @Override
    public void onFinishLoad() {
        // Called by the adapter when loading ends, through the listener set in onActivityCreated.
        stopMainAnimation();
    }

    @Override
    public void onStartLoad() {
        startMainAnimation();

    }

}
