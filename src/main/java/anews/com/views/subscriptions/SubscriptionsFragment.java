/*
 * Shows the user's subscriptions as an expandable list of category groups holding source children,
 * which the user can reorder by dragging, remove by swiping with a Snackbar undo, and tap to open.
 * Data comes from the shared SubscriptionsInfo model: onResume registers mSubscriptionsListener
 * and requests subscriptions, each update rebuilds a SubscriptionsDataProvider inside the adapter,
 * and onPause unregisters. The adapter is wrapped by expandable, drag-drop and swipe managers.
 * Drag and swipe gestures switch off pull-to-refresh while they run. Moves, removals and undo
 * restorations are written back to the model, and group expansion state is saved under one bundle
 * key.
 */
package anews.com.views.subscriptions;

import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.OnSubsHelpClickListener;
import anews.com.interfaces.SubscribeDragListener;
import anews.com.interfaces.SubscribeListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.subscriptions.SubscriptionsInfo;
import anews.com.model.subscriptions.dto.AbsSubscriptionsChildData;
import anews.com.model.subscriptions.dto.AbsSubscriptionsGroupData;
import anews.com.model.subscriptions.dto.SubscriptionsDataProvider;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.GlobalPreferences;
import anews.com.utils.AppStateFragment;
import anews.com.views.catalog.CatalogActivity;
import anews.com.views.main.MainActivity;
import anews.com.views.source.SingleSourcePostsActivity;
import anews.com.views.subscriptions.adapter.SubscriptionsAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.List;

public class SubscriptionsFragment extends AppStateFragment implements
        RecyclerViewExpandableItemManager.OnGroupExpandListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnSubsHelpClickListener {

    public static final String TAG = "SubscriptionsFragment";
    /**
     * Key for the expansion state, written by both onSaveInstanceState and saveState and read back
     * in onCreateView.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";
    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyView;
    /**
     * Outermost wrapped adapter (swipe around drag-drop around expandable); the RecyclerView holds
     * this one, and onUpdateView counts its flat rows.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private SubscriptionsAdapter mAdapter;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mProgressBar;

    /**
     * Set in onCreateView, so every listener and lifecycle method below assumes the view has been
     * created first.
     */
    private SubscriptionsInfo mSubscriptionsInfo;

    private View mViewSnackBarContainer;


    /**
     * While the model reports it is updating, only the progress bar is shown and the list is left
     * as it is; once updating ends, non-null data replaces the adapter's provider, re-checks the
     * empty state and stops both loading indicators.
     */
    private ModelBase.Listener mSubscriptionsListener =
            new ModelBase.Listener<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>, Void>() {

                @Override
                public void onStateChanged(ModelData<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>, Void> data) {
                    if (mSubscriptionsInfo.isUpdating()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (data != null) {
                        mAdapter.setData(new SubscriptionsDataProvider(data.getData()));
                        onUpdateView();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(ModelError e) {
                    // Clears both indicators so a pull-to-refresh does not keep spinning; the list
                    // keeps whatever data it had.
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            };

    /**
     * Called by the adapter after a drop to persist the new order: a group move sends the whole
     * group list, a child move sends only the affected group.
     */
    private SubscribeDragListener mSubscriptionsDragListener = new SubscribeDragListener() {
        @Override
        public void groupMoved() {
            mSubscriptionsInfo.updateCategorySubscribePosition(mAdapter.getProvider().getData());
            Analytics.trackEvent(getContext(), "sorting", "Feeds and category activity", "sorting", "category");
        }

        @Override
        public void childMoved(int position) {
            // The position is used as a group index into the provider's list, so only that group's
            // source order is sent to the model.
            mSubscriptionsInfo.updateSourceSubscribePosition(mAdapter.getProvider().getData().get(position));
            Analytics.trackEvent(getContext(), "sorting", "Feeds and category activity", "sorting", "http://www.news-app.example/api/v3/feeds/");
        }
    };
    /**
     * The provider remembers the last removed group or child; these callbacks read it to update
     * the model and to label analytics, and undo goes through onItemUndoActionClicked.
     */
    private SubscribeListener mSubscribeRemoveListener = new SubscribeListener() {
        @Override
        public void onGroupItemRemoved(int postion) {
            // The empty-state check runs first, so removing the last group shows the empty view at
            // once.
            onUpdateView();
            mSubscriptionsInfo.removeSubscribeCategory(mAdapter.getProvider().getLastRemovedGroup());
            // An indefinite Snackbar stays up until dismissed, keeping undo available.
            Snackbar snackbar = getAppDarkSnackbar(mViewSnackBarContainer,
                    R.string.snack_bar_text_group_item_removed, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.snack_bar_action_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Group undo also re-runs onUpdateView, because restoring the only group must
                    // hide the empty view again.
                    onItemUndoActionClicked();
                    onUpdateView();
                }
            });
            snackbar.show();

            Analytics.trackEvent(getContext(), "Unsubscribe", "Feeds and category activity", "Unsubscribe", mAdapter.getProvider().getLastRemovedGroup().first.getCategoryData().getTitle());
        }

        @Override
        public void onChildItemRemoved(int groupPosition, int childPosition) {
            mSubscriptionsInfo.removeSubscribeSource(mAdapter.getProvider().getLastRemovedChild());

            // Unlike the group branch, the Snackbar is only shown while the fragment still has a
            // view.
            if (getView() != null) {
                Snackbar snackbar = getAppDarkSnackbar(mViewSnackBarContainer,
                        R.string.snack_bar_text_child_item_removed, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.snack_bar_action_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemUndoActionClicked();
                    }
                });
                snackbar.show();
            }

            Analytics.trackEvent(getContext(), "Unsubscribe", "Feeds and category activity",
                    "Unsubscribe", mAdapter.getProvider().getLastRemovedChild().getCategorySourceData().getTitle());
        }

        // Opens the tapped source's posts, passing its CategorySourceData as the
        // "category_source_data" extra.
        @Override
        public void onCategorySourceClicked(CategorySourceData data) {
            Intent intent = new Intent(getActivity(), SingleSourcePostsActivity.class);
            intent.putExtra("category_source_data", data);
            getActivity().startActivity(intent);

            Analytics.trackEvent(getContext(), "Feed view", "Feeds and category activity", "Feed view", data.getTitle());
        }
    };
    /**
     * Pull-to-refresh is turned off while an item is dragged so a vertical drag is not taken as a
     * pull; it is turned back on when the drag ends, whatever the result.
     */
    private RecyclerViewDragDropManager.OnItemDragEventListener mDragListener = new RecyclerViewDragDropManager.OnItemDragEventListener() {
        @Override
        public void onItemDragStarted(int position) {
            updateStateSwipeRefreshLayout(false);
        }

        @Override
        public void onItemDragPositionChanged(int fromPosition, int toPosition) {

        }

        @Override
        public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            updateStateSwipeRefreshLayout(true);
        }
    };
    /**
     * Same guard for swipes: refresh is off from swipe start until the swipe finishes.
     */
    private RecyclerViewSwipeManager.OnItemSwipeEventListener mSwipeListener = new RecyclerViewSwipeManager.OnItemSwipeEventListener() {
        @Override
        public void onItemSwipeStarted(int position) {
            updateStateSwipeRefreshLayout(false);
        }

        @Override
        public void onItemSwipeFinished(int position, int result, int swipeReaction) {
            updateStateSwipeRefreshLayout(true);
        }
    };

    public static SubscriptionsFragment newInstance() {
        Bundle arguments = new Bundle();
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, yet onCreateView still rebuilds
        // every view and manager each time it runs.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        mProgressBar = view.findViewById(R.id.progress_bar_horizontal);
        mProgressBar.setVisibility(View.GONE);

        mSubscriptionsInfo = getModel().getSubscriptionsInfo();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_subscriptions);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        view.findViewById(R.id.text_view_open_catalog).setOnClickListener(this);
        mViewSnackBarContainer = view.findViewById(R.id.snack_bar_container);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black);

        mLayoutManager = new LinearLayoutManager(getActivity());

        // Expansion state comes from getSavedInstanceState() of AppStateFragment, not the
        // parameter; with no saved key it stays null and groups start in their default state.
        Parcelable eimSavedState = null;
        if (getSavedInstanceState() != null &&
                getSavedInstanceState().containsKey(SAVED_STATE_EXPANDABLE_ITEM_MANAGER)) {
            eimSavedState = getSavedInstanceState()
                    .getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER);
        }

        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Makes the drag manager ask the adapter whether a drop target is allowed before accepting
        // it.
        mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);

        mRecyclerViewDragDropManager.setOnItemDragEventListener(mDragListener);

        if (supportsViewElevation()) {
            mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable)
                    ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));
        }

        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        mRecyclerViewSwipeManager.setOnItemSwipeEventListener(mSwipeListener);

        mAdapter = new SubscriptionsAdapter(mRecyclerViewExpandableItemManager);
        // Cached model data is shown right away; if there is none, the adapter gets a provider
        // only on the first listener update.
        if (mSubscriptionsInfo.getData() != null) {
            mAdapter.setData(new SubscriptionsDataProvider(mSubscriptionsInfo.getData()));
        }
        mAdapter.setOnHelpListener(this);
        mAdapter.setSubscribeDragListener(mSubscriptionsDragListener);
        mAdapter.setSubscribeRemoveListener(mSubscribeRemoveListener);

        // Each manager wraps the previous adapter, so the RecyclerView receives the outermost
        // layer and events pass through swipe, drag-drop and expandable in turn.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        // Change animations are off so data refreshes and notifyDataSetChanged calls do not
        // cross-fade rows.
        animator.setSupportsChangeAnimations(false);

        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while item animations such as swipe-dismiss run, so a scroll
        // cannot start mid-animation.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter); // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(false);


        // Managers are attached only after the layout manager, wrapped adapter and animator are
        // set.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
        // State is restored after attaching, so saved expansions apply to the groups now in the
        // adapter.
        mRecyclerViewExpandableItemManager.restoreState(eimSavedState);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(
                    SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    /**
     * AppStateFragment hook storing the same key in the fragment's own saved state, which
     * onCreateView later reads through getSavedInstanceState.
     */
    @Override
    public void saveState() {
        if (mRecyclerViewExpandableItemManager != null) {
            final Bundle saveState = new Bundle();
            saveState.putParcelable(
                    SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    mRecyclerViewExpandableItemManager.getSavedState());
            setSaveState(saveState);
        }
    }

    /**
     * Managers are released before the RecyclerView and wrapped adapter; releaseAll then unwinds
     * every wrapper layer, and fields are nulled so the null checks here hold on a repeat call.
     */
    @Override
    public void onDestroy() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerViewExpandableItemManager != null) {
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroy();
    }

    /**
     * Counts flat rows of the wrapped adapter: zero rows shows the empty view and hides the list,
     * while any group, even collapsed, shows the list.
     */
    public void onUpdateView() {
        mEmptyView.setVisibility(mWrappedAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(mWrappedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {

        // The listener is registered before getUserSubscriptions below so the response that
        // request triggers reaches it.
        registerModelListener(mSubscriptionsInfo, mSubscriptionsListener);
        super.onResume();
        setActionBarTitle(R.string.str_sm_subscribes);
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).disableAlphaToolbar(true);
        }

        // Requests subscriptions on every resume; the result arrives through
        // mSubscriptionsListener.
        mSubscriptionsInfo.getUserSubscriptions();

        Analytics.openPage("Subscriptions");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered no update can hide the progress bar, so it is hidden here directly.
        mSubscriptionsInfo.removeListener(mSubscriptionsListener, false);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only expansions made by the user scroll the list; restored or programmatic ones leave the
     * position alone.
     */
    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition);
        }
    }

    /**
     * Scrolls so the expanded group and its children fit, with 16 dp margins turned into pixels;
     * at density 3.0 that gives 48 px top and bottom.
     */
    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        int childItemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
        int topMargin = (int) (getResources().getDisplayMetrics().density * 16);
        int bottomMargin = topMargin;

        mRecyclerViewExpandableItemManager.scrollToGroup(
                groupPosition, childItemHeight, topMargin, bottomMargin);
    }

    /**
     * undoLastRemoval returns a packed position, or NO_EXPANDABLE_POSITION when there is nothing
     * to restore; a child part of NO_POSITION means a whole group came back.
     */
    private void onItemUndoActionClicked() {
        long result = mAdapter.getProvider().undoLastRemoval();
        if (result == RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION) {
            return;
        }

        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(result);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(result);

        if (childPosition == RecyclerView.NO_POSITION) {
            // group item
            notifyGroupItemRestored(groupPosition);
        } else {
            // child item
            notifyChildItemRestored(groupPosition, childPosition);
        }
    }

    /**
     * Refreshes the whole data set rather than a single insert, sends the restored group to the
     * model, then scrolls to the group's flat row.
     */
    public void notifyGroupItemRestored(int groupPosition) {
        mAdapter.notifyDataSetChanged();

        mSubscriptionsInfo.restoreSubscribeCategory(mAdapter.getProvider().getData().get(groupPosition));

        long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
        int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);

        mRecyclerView.scrollToPosition(flatPosition);
    }

    public void notifyChildItemRestored(int groupPosition, int childPosition) {
        mAdapter.notifyDataSetChanged();

        // A restored child is saved by re-sending its group's source order, not by a separate
        // restore call.
        mSubscriptionsInfo.updateSourceSubscribePosition(mAdapter.getProvider().getData().get(groupPosition));

        // The flat row depends on which groups are expanded; for example, child 1 of group 1, with
        // group 0 expanded holding 3 children, is flat row 1+3+1+1 = 6.
        long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition);
        int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);

        mRecyclerView.scrollToPosition(flatPosition);
    }

    /**
     * The only view this fragment registers is the open-catalog text; onSubsHelpClicked also calls
     * this with null.
     */
    @Override
    public void onClick(View v) {
        getActivity().startActivity(new Intent(getActivity(), CatalogActivity.class));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts a sync; the spinner stops when the listener gets data or an
        // error.
        mSubscriptionsInfo.syncSubscribesWithApiEndReturnData();
    }

    /**
     * Always true, so the dragged item always gets the shadow drawable.
     */
    private boolean supportsViewElevation() {
        return true;
    }

    private void updateStateSwipeRefreshLayout(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * Group 0 is treated as the help entry: closing it removes that group from the provider,
     * notifies the manager and records the dismissal in GlobalPreferences; the settings action
     * shows the catalog inside MainActivity, or else opens CatalogActivity.
     */
    @Override
    public void onSubsHelpClicked(int id) {
        if (id == R.id.text_view_help_close) {
            mAdapter.getProvider().removeGroupItem(0);
            mAdapter.getExpandableItemManager().notifyGroupItemRemoved(0);
            GlobalPreferences.getInstance().removeSubsHelp();
            onUpdateView();
        } else if (id == R.id.text_view_help_settings) {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).showCatalog();
            else onClick(null);
        }
    }
}
