/*
 * Presents the first-run category picker as a three-column grid and enables the continue button
 * once at least one item is enabled. Tapping a plain category flips it at once, saves it on the
 * database executor, broadcasts the change and recolors its cell on the UI thread. Tapping a
 * social feed either toggles it through updateSocialFeed or, when the user has no login for that
 * feed, starts the matching Facebook, Twitter or VK sign-in; the VK listener then calls
 * updateSocialFeed itself. The adapter is built in onCreateView, so setCategories and the click
 * paths need the view to exist first. Continue finishes the host activity and may open the
 * announces screen.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import anews.com.R;

import com.AdX.tag.AdXConnect;
import com.facebook.Session;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.util.List;

import ru.dormelor.bestru.C;
import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.EditItem;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.db.DBExecutor;
import ru.dormelor.bestru.data.sync.SyncHelper;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.social.twitter.TwitterActivity;
import ru.dormelor.bestru.social.twitter.TwitterManager;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.adapter.FirstSelectCategoriesAdapter;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AnimationManager;
import ru.dormelor.bestru.utill.ViewUtil;

/**
 * Fragment show list of first checking categories
 */
public class FirstCheckCategoriesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Sender name passed with each data-service operation that updateSocialFeed issues.
     */
    private static final String BROADCAST_NAME = "EditCategoryFragment";
    /**
     * Number of enabled items needed before continue is allowed; with 1, a single enabled category
     * or feed is enough.
     */
    private static final int SELECTED_CATEGORIES_MIN = 1;

    private View              mRootView;
    private GridView          mGridView;
    private FirstSelectCategoriesAdapter mEditCategoriesAdapter;
    private Button            mBtnNext;
    private Resources         mRes;
    private Session.StatusCallback mFbCallback;
    /**
     * User record from User.getInstance, used to check whether a feed is already logged in and to
     * clear the first-start flag on continue.
     */
    private User mUser;


    // Internal fields
    private boolean mSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as mSelected and
        // mFbCallback survive while the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
            mRootView = inflater.inflate(R.layout.fragment_edit_categories, container, false);
            mGridView = (GridView) mRootView.findViewById(R.id.fragment_edit_categories_grid_view_categories);
            mRes = getActivity().getResources();
            // Padding on both sides of the grid container.
            int paddingsSize = (int) (mRes.getDimension(R.dimen.fragment_edit_categories_rlay_padding) * 2);
            int gridColumnWidth = mGridView.getLayoutParams().width;
            // A fixed layout width is split into three columns; otherwise the screen width minus
            // both paddings is used, e.g. (1080 - 2*24) / 3 = 344 px.
            if(gridColumnWidth > 0) {
                gridColumnWidth = gridColumnWidth / 3;
            } else {
                gridColumnWidth = (ViewUtil.getDisplayWidth(getActivity()) - paddingsSize) / 3;
            }
            ViewUtil.getPixels(TypedValue.COMPLEX_UNIT_DIP, mRes.getDimension(R.dimen.next_btn_height));

            mUser = User.getInstance(getActivity());

            mBtnNext = (Button) mRootView.findViewById(R.id.fragment_edit_categories_btn_continue);
            mBtnNext.setOnClickListener(this);
            // Starts disabled; initVisibleBtnNext enables it once the adapter reports an enabled
            // item.
            mBtnNext.setEnabled(false);

            mEditCategoriesAdapter = new FirstSelectCategoriesAdapter(getActivity(), gridColumnWidth);
            mGridView.setAdapter(mEditCategoriesAdapter);
            mEditCategoriesAdapter.notifyDataSetChanged();
            initVisibleBtnNext();

            mGridView.setVisibility(View.VISIBLE);
            mGridView.setColumnWidth(gridColumnWidth);
            mGridView.setOnItemClickListener(this);


        // VK SDK setup runs on every view creation, and the stored token is read from shared
        // preferences under the access_token key.
        VKUIHelper.onCreate(getActivity());
        VKSdk.initialize(new VKSdkListener() {
            @Override
            public void onCaptchaError(VKError captchaError) {
                new VKCaptchaDialog(captchaError).show();
            }

            @Override
            public void onTokenExpired(VKAccessToken expiredToken) {
                // An expired token triggers a fresh authorization with the same scope.
                VKSdk.authorize(C.SOCIAL.VK_SCOPE);
            }

            @Override
            public void onAccessDenied(VKError authorizationError) {
            }

            @Override
            public void onReceiveNewToken(VKAccessToken newToken) {
                super.onReceiveNewToken(newToken);
                // A newly received token completes the VK sign-in started in updateStatus by
                // switching the VK feed on.
                updateSocialFeed("vk-oauth", true);
            }
        }, "YOUR_VK_APP_ID", VKAccessToken.tokenFromSharedPreferences(getActivity(), "access_token"));


        return mRootView;
    }

    /**
     * Replaces the adapter contents and re-evaluates the continue button; the adapter exists only
     * after onCreateView has run.
     */
    public void setCategories(List<Category> categories) {
        mEditCategoriesAdapter.setCategories(categories);
        mEditCategoriesAdapter.notifyDataSetChanged();
        initVisibleBtnNext();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Analytics.openPage(activity, "First categories check");
    }

    // =================== SOCIAL ==========================

    public void setFbCallback(Session.StatusCallback callback) {
        // Passed to the Facebook session open in updateStatus, so any reaction to the Facebook
        // login result lives in this callback.
        mFbCallback = callback;
    }

    /**
     * Flips a social feed in the adapter, sends operations 6 and 7 through DataManagerService with
     * the social category and that feed, redraws the grid and releases the mSelected lock; feedId
     * must be a key of the adapter's social feed map.
     */
    public void updateSocialFeed(String feedId, boolean isEnabled) {
        mEditCategoriesAdapter.setEnabledSocialFeed(feedId, isEnabled);
        Feed feed = mEditCategoriesAdapter.getSocialFeedsMap().get(feedId).getFeed();
        Intent intent = new Intent();
        intent.putExtra("CATEGORY", mEditCategoriesAdapter.getSocialCategory());
        intent.putExtra("FEED", feed);
        DataManagerService.sendOperation(getActivity(), 6, BROADCAST_NAME, intent);
        DataManagerService.sendOperation(getActivity(), 7, BROADCAST_NAME, intent);
        mEditCategoriesAdapter.notifyDataSetChanged();
        mSelected = false;
    }

    // =============== SYSTEM CALLBACKS =====================

    /**
     * Method update availability of next btn.
     */
    void initVisibleBtnNext() {
        // Skips null entries and returns as soon as the enabled count reaches
        // SELECTED_CATEGORIES_MIN; an empty list, or one with no enabled items, falls through and
        // disables the button.
        List<EditItem> items = mEditCategoriesAdapter.getItems();
        int size = items.size();
        int enabledCount = 0;
        for (int i = 0; i < size; i++) {
            EditItem item = items.get(i);
            if (item != null) {
                if (item.isEnabled()) {
                    enabledCount++;
                }
                if (enabledCount >= SELECTED_CATEGORIES_MIN) {
                    // The label is refreshed only on the enabling path.
                    mBtnNext.setText(mRes.getString(R.string.str_continue));
                    mBtnNext.setEnabled(true);
                    return;
                }
            }
        }
        mBtnNext.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // mSelected is set while a category toggle is animating or saving, so further category
        // taps are dropped until it clears; feed taps are not blocked by it.
        final EditItem item = mEditCategoriesAdapter.getItem(position);
        if (!item.isFeed() && mSelected) {
            return;
        }
        // While the list is collapsed, the last cell acts as an expander: tapping it opens all
        // items instead of toggling anything.
        if (!mEditCategoriesAdapter.isOpenedAllItems() && position == mEditCategoriesAdapter.getCount()-1) {
            mEditCategoriesAdapter.openAllItems();
            mEditCategoriesAdapter.notifyDataSetChanged();
        } else {
            if (!item.isFeed()) {
                mSelected = true;
            }
            // The state change runs only after the rotation animation finishes, through the
            // Runnable.
            AnimationManager.INSTANCE.animate(view, AnimationManager.AnimationStyle.rotationX, new Runnable() {
                @Override
                public void run() {
                    FirstCheckCategoriesFragment.this.updateStatus(view, item);
                }
            });
        }
    }

    private void updateStatus(final View view, final EditItem item)     {
        // The target state is the opposite of the current one.
        final boolean enabled = !item.isEnabled();
        if (item.isFeed()) {
            Feed feed = item.getFeed();
            final String feedId = feed.getId();
            // Only switching a feed on needs a login; switching off, or on when already
            // authorized, goes straight to updateSocialFeed.
            if (enabled && !mUser.isAuth(feedId)) {

                if ("facebook".equals(feedId)) {
                    Session.openActiveSession(getActivity(), true, mFbCallback);
                } else if ("twitter".equals(feedId)) {
                    TwitterManager managerTwitter = new TwitterManager();
                    // When the manager login returns false, the Twitter login screen is started
                    // from the host activity for a result with request code 5.
                    boolean status = managerTwitter.login(getActivity());
                    if (status == false) {
                        Intent editIntent = new Intent(getActivity(), TwitterActivity.class);
                        getActivity().startActivityForResult(editIntent, 5);
                    }
                } else if ("vk-oauth".equals(feedId)) {
                    // The VK result arrives in the onReceiveNewToken listener set up in
                    // onCreateView.
                    VKSdk.authorize(C.SOCIAL.VK_SCOPE, true, false);
                }

            } else {
                updateSocialFeed(feedId, enabled);
            }
        } else {
            final Category category = item.getCategory();
            // The item and its category are flipped on the calling thread before the database
            // work, so the continue-button check at the end already sees the new state.
            item.setEnabled(enabled);
            category.setEnabled(enabled);
            DBExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time the executor runs, so all work is
                    // skipped when there is no activity.
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        final boolean isCategoryUpdated = SyncHelper.updateCategoriesInDB(activity, category, true);
                        // The update_category broadcast is sent whatever the database result; the
                        // follow-up data-service operation is sent only when SyncHelper reports an
                        // update.
                        Intent intent = new Intent("update_category");
                        intent.putExtra("CATEGORY", category);
                        intent.putExtra("IS_ERROR", false);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        if (isCategoryUpdated) {
                            intent = new Intent();
                            intent.putExtra("CATEGORY", category);
                            DataManagerService.sendOperation(activity, 6, "update_category", intent);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cell is recolored from the item's state and the lock is
                                // released on the UI thread, because the holder's views must not
                                // be touched from the executor.
                                FirstSelectCategoriesAdapter.CategoryHolder holder = (FirstSelectCategoriesAdapter.CategoryHolder) view.getTag();
                                if (item.isEnabled()) {
                                    holder.layout.setBackgroundColor(mRes.getColor(R.color.edit_list_category_item_active));
                                    holder.ivCheck.setVisibility(View.VISIBLE);
                                } else {
                                    holder.layout.setBackgroundColor(mRes.getColor(R.color.edit_list_category_item_inactive));
                                    holder.ivCheck.setVisibility(View.GONE);
                                }
                                mSelected = false;
                            }
                        });
                    }
                }
            });
        }
        // Runs right after the toggle is scheduled, not after the database write.
        initVisibleBtnNext();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_edit_categories_btn_continue:
                // The host activity is finished first, then the first-start flag is cleared and
                // the event is logged to both trackers.
                getActivity().finish();
                mUser.setFirstStart(false);
                sendOnAnalitics();
                // The announces screen opens for a null action or for any action other than
                // feed_configuration_action.
                if (getActivity().getIntent().getAction()==null){
                    launchAnnouncesActivity();
                } else {
                    if (getActivity().getIntent().getAction().equals("feed_configuration_action")){
                        // opened from feed configuration: no announces screen
                    } else {
                        launchAnnouncesActivity();
                    }
                }
                break;
        }
    }

    private void launchAnnouncesActivity(){
        Intent intent;
        intent = new Intent(getActivity(), AnnouncesActivity.class);
        // Marks the launch as part of the first start.
        intent.putExtra("firstStart", true);
        startActivity(intent);
    }

    private void sendOnAnalitics(){
        // The same event name, category and label go to both analytics trackers.
        AdXConnect.getAdXConnectEventInstance(getActivity(), "categories_setted_first_time", "Edit categories", "First check categories (after register)");
        Analytics.trackEvent(getActivity(), "categories_setted_first_time", "Edit categories", "First check categories (after register)");
    }
}
