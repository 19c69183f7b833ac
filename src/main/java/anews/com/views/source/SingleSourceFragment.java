/*
 * Shows the posts of one source as a vertical list that keeps loading older posts. The source
 * comes from the hosting activity's intent, not from fragment arguments. It sets the adapter, the
 * action bar title and the subscribe menu item. Older posts are requested from a shared
 * SourceOldNewsInfo model on the first resume, when scrolling nears the end of the list, and from
 * the retry action of the error snackbar. The model's listener then updates the progress bar and
 * hands loaded data to the adapter; it is registered in onResume and removed in onPause.
 */
package anews.com.views.source;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.SourcePostListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.model.source.SourceOldNewsInfo;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.GlobalPreferences;
import anews.com.utils.AppFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.SpacesItemDecoration;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.source.adapters.vertical.SingleSourcePostsAdapter;

import com.google.android.material.snackbar.Snackbar;

/** Show vertical list of Single Source
 *
 */
public class SingleSourceFragment extends AppFragment  implements SourcePostListener {
    public static final String TAG = SingleSourceFragment.class.getSimpleName();

    /**
     * Intent extra key for the CategorySourceData to show; postClicked writes the same literal key
     * when it starts FullNewsActivity.
     */
    public static final String ARGS_CATEGORY_SOURCE_DATA = "category_source_data";

    private CategorySourceData mCategorySourceData;

    private RecyclerView mRecyclerView;
    /**
     * Shared model that loads older posts; because the instance is retained, it is looked up once
     * and reused when the view is recreated.
     */
    private SourceOldNewsInfo mSourceOldNewsInfo;

    private View mProgressBar;
    /**
     * Error snackbar from the last failed load; while it is shown, the scroll listener stops
     * requesting posts, so its retry action is the only way to load again.
     */
    private Snackbar mSnackbar;
    private View mViewSnackBarContainer;
    private SingleSourcePostsAdapter mSingleSourcePostsAdapter;
    private MenuItem mMenuItemSubscribe;

    /**
     * Sets an empty argument bundle, because the fragment reads its source from the activity
     * intent instead.
     */
    public  static  SingleSourceFragment newInstance() {
        Bundle args = new Bundle();
        SingleSourceFragment fragment = new SingleSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields across configuration changes, which is why mSourceOldNewsInfo is only
        // looked up while it is still null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_source, container, false);
        setHasOptionsMenu(true);

        mProgressBar = view.findViewById(R.id.progress_bar_horizontal);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_source);
        mViewSnackBarContainer = view.findViewById(R.id.snack_bar_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,  false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerScrollListener);

        // Without this extra there is no source to show, so the activity is closed.
        if (getActivity().getIntent().hasExtra(ARGS_CATEGORY_SOURCE_DATA))
            mCategorySourceData = (CategorySourceData) getActivity().getIntent().getSerializableExtra(ARGS_CATEGORY_SOURCE_DATA);
        else {
            // finish() does not return early, so return here to skip the code below
            // that needs mCategorySourceData.
            getActivity().finish();
            return view;
        }
        // A top source gets a fixed title instead of its own; the same flag hides the subscribe
        // item in onCreateOptionsMenu.
        if (mCategorySourceData.isTop())
            setActionBarTitle(R.string.str_top_title);
        else
        setActionBarTitle(mCategorySourceData.getTitle());

        // The adapter gets this fragment as its SourcePostListener, so post clicks arrive in
        // postClicked.
        mSingleSourcePostsAdapter = new SingleSourcePostsAdapter(mCategorySourceData, this);
        mRecyclerView.setAdapter(mSingleSourcePostsAdapter);

        if (mSourceOldNewsInfo == null) {
            mSourceOldNewsInfo = getModel().getSourceOldNewsInfo();
        }
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(AppUtils.dpToPx(8.0F)));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mSourceOldNewsInfo.removeListener(mSourceOldNewListener, true);
    }

    @Override
    public void onResume() {
        // The listener is registered before the load below starts, so state changes from that
        // request reach it.
        registerModelListener(mSourceOldNewsInfo, mSourceOldNewListener);
        super.onResume();

        // Posts are only requested when the list is empty, so returning to a filled list does not
        // reload it.
        if (mSingleSourcePostsAdapter.getItemCount() == 0)
            mSourceOldNewsInfo.getOldPosts(mSingleSourcePostsAdapter.getSourceVHItem());


        Analytics.openPage("Single feed");
    }

    // Clicked on post, open fullNewsActivity
    @Override
    public void postClicked(SourceVHItem sourceVHItem, PostData item) {

        Analytics.trackEvent(getContext(), "Click news", "News preview",
                "Click", item.getLinkForTack(), Analytics.buildParamsForPostSelected(getContext(), item));
        Intent intent = new Intent(getActivity(), FullNewsActivity.class);
        // Passes the source taken from the clicked item, under the same key as
        // ARGS_CATEGORY_SOURCE_DATA.
        intent.putExtra("category_source_data", sourceVHItem.getSourceData());
        intent.putExtra("announce_id", item.getId());
        getActivity().startActivity(intent);
    }

    private ModelBase.Listener mSourceOldNewListener = new ModelBase.Listener<SourceVHItem, Void>() {
        @Override
        public void onStateChanged(ModelData<SourceVHItem, Void> modelData) {
            // The progress bar follows the model's loading flag on every state change.
            if (mSourceOldNewsInfo.isUpdating())
                mProgressBar.setVisibility(View.VISIBLE);
            else
                mProgressBar.setVisibility(View.GONE);

            // Data reaches the adapter only when isNext is set and state data exists; other state
            // changes only update the progress bar.
            if (mSourceOldNewsInfo.isNext() && modelData != null)
                mSingleSourcePostsAdapter.setData(modelData.getData());

        }

        @Override
        public void onError(ModelError modelError) {
            mProgressBar.setVisibility(View.GONE);
            // An indefinite snackbar stays until it is dismissed; its retry repeats the
            // older-posts request for the adapter's item.
            mSnackbar = getAppDarkSnackbar(mViewSnackBarContainer, R.string.str_offline_error, Snackbar.LENGTH_INDEFINITE);
            mSnackbar.setAction(R.string.str_retry,  new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSourceOldNewsInfo.getOldPosts(mSingleSourcePostsAdapter.getSourceVHItem());
                }
            });
            mSnackbar.show();
        }
    };

    // Load older posts when scrolling near the end of the list
    public RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Loads when the last visible position is within four of the end. For example, with 20
            // items a last visible index of 16 or more qualifies. No load starts while one is
            // running or while the error snackbar is up, which stops scrolling from firing
            // repeated requests.
            if (lastVisibleItem >= (recyclerView.getAdapter().getItemCount() - 4) && !mSourceOldNewsInfo.isUpdating() && (mSnackbar == null || !mSnackbar.isShown())) {
              mSourceOldNewsInfo.getOldPosts(mSingleSourcePostsAdapter.getSourceVHItem());
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_source_subscribe_item, menu);
        mMenuItemSubscribe = menu.findItem(R.id.menu_subscribe);

        // Top sources cannot be subscribed, so the item is hidden; otherwise its title offers the
        // opposite of the current state.
        if (mCategorySourceData.isTop())
            mMenuItemSubscribe.setVisible(false);
        else
            mMenuItemSubscribe.setTitle(mCategorySourceData.isSubscribed() ? R.string.str_unsubscribe : R.string.str_subscribe);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_subscribe) {
            // The flag is flipped before the model call, so subscribeSourceCategory receives the
            // new state, and the title and toast below reflect it.
            mCategorySourceData.setSubscribed(!mCategorySourceData.isSubscribed());
            getModel().getSubscriptionsInfo().subscribeSourceCategory(mCategorySourceData);
            // Marks the announce items in global preferences as changed after a subscription
            // change.
            GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
            mMenuItemSubscribe.setTitle(mCategorySourceData.isSubscribed() ? R.string.str_unsubscribe : R.string.str_subscribe);
            getApp().showToast(mCategorySourceData.isSubscribed() ? R.string.snack_bar_text_child_item_add : R.string.snack_bar_text_child_item_removed, true);
            return true;
        }
        // Other menu items are left to other handlers.
        return false;
    }
}
