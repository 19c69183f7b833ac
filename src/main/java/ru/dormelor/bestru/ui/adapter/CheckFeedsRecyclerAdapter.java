/*
 * Backs a reorderable RecyclerView that lets the user pick which feeds of one category are
 * enabled, showing enabled feeds first and the remaining feeds below, each block under its own
 * header. Feeds are read through Feed.getFeeds into two in-memory lists of Item wrappers. The
 * adapter positions are derived from those lists by getItemCount, getItemViewType, getItem and
 * getItemId. Enable and disable clicks mark an Item as loading and send operation 7 to
 * DataManagerService (or start a social login first). The answer arrives as a local broadcast on
 * the TAG action, and the receiver moves the Item between the lists. The constructor registers
 * that receiver, so onDestroy has to be called to unregister it, and the progress listener has to
 * be set before update runs.
 */
package ru.dormelor.bestru.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.facebook.Session;
import com.facebook.SessionState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.social.twitter.TwitterActivity;
import ru.dormelor.bestru.ui.JumpListener;
import ru.dormelor.bestru.ui.PreviewActivity;
import ru.dormelor.bestru.ui.view.ReorderRecyclerView;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.FacebookUtil;
import ru.dormelor.bestru.utill.Settings;

/**
 * Layout of adapter positions when both lists are non-empty: 0 is the "selected" header, 1..E are
 * enabled feeds, E+1 is the "other" header, and the rest are disabled feeds; for example, with E =
 * 2 and three disabled feeds, positions 0, 3 are headers, 1-2 enabled, 4-6 disabled, 7 items
 * total.
 */
public class CheckFeedsRecyclerAdapter extends ReorderRecyclerView.ReorderAdapter<RecyclerView.ViewHolder> implements IMovable {

    /**
     * Enabled feeds in display order; index i sits at adapter position i + 1 because the
     * "selected" header occupies position 0.
     */
    final List<Item> mEnabledList = new ArrayList<>();

    /**
     * Disabled feeds, kept ordered by the feed's disablePos so that a feed returning from the
     * enabled list lands back in its original slot.
     */
    final List<Item> mDisabledList = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private static final String TAG = CheckFeedsRecyclerAdapter.class.getSimpleName();
    private Context mContext;
    private Category mCategory;
    private Fragment mFragment;

    private DisplayImageOptions mImageLoadOptions;

    private ShowProgressListener mShowProgressListener;

    private IOnCheckFeedListener mChangeFeedListener;

    private JumpListener mJumpListener;

    /**
     * Set by setIsChanged once the user reorders, enables or disables anything; read by callers
     * through isChanged().
     */
    private boolean isChanged = false;

    /**
     * Guards setIsChanged so operation 10 is sent at most once per adapter instance, on the first
     * change.
     */
    private boolean isClean = false;

    /**
     * Ensures the network fetch in update() happens only on the first qualifying call; later calls
     * only reload from the local database.
     */
    private boolean isFirstStart = true;


    /**
     * These four constants double as RecyclerView view types; getItemViewType returns the matching
     * literal values 0-3.
     */
    public static final int SECTION_HEADER_OTHER = 0;
    public static final int SECTION_HEADER_SELECTED = 1;
    public static final int SECTION_ENABLED = 2;
    public static final int SECTION_DISABLED = 3;


    /**
     * Implemented by the hosting screen; initFeeds and the broadcast receiver call it without a
     * null check in most places, so it must be set before update().
     */
    public interface ShowProgressListener {
        void showProgress(boolean show);

        void showEmptyView();

        void showActionBarProgress(boolean show);
    }


    public CheckFeedsRecyclerAdapter(Context context, Category category, Fragment fragment) {
        mContext = context;

        mFragment = fragment;

        // Subscribes to local broadcasts whose action equals TAG; the same TAG is passed to
        // DataManagerService.sendOperation so service replies reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver,
                new IntentFilter(TAG));

        mLayoutInflater = LayoutInflater.from(context);

        // RGB_565 stores two bytes per pixel instead of four, and power-of-two sampling decodes
        // icons at reduced size; both cut memory for the list icons, which are also cached in
        // memory and on disc.
        DisplayImageOptions imageLoadOptions = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).
                        imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        mImageLoadOptions = imageLoadOptions;
        mCategory = category;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; other result codes are ignored.
        if (resultCode == -1) {

            switch (requestCode) {

                // Twitter auth request
                case 5:
                    // Request code 5 is the one enableSocialAuth uses for the Twitter login
                    // screen, so a successful result enables the twitter item that was left in
                    // loading state.
                    Item item =  getItemByFeedId( "twitter" );
                    enableFeedInService(item);
                    break;
            }
        } else if (resultCode == 0) {
            // On cancel, reloading rebuilds every Item with ITEM_STATE_NORMAL, which clears the
            // preloader left on the button that started the login.
            update();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = null;
        RecyclerView.ViewHolder holder = null;

        // An unknown view type leaves holder null; getItemViewType only produces the four section
        // values.
        switch (viewType) {

            case SECTION_HEADER_OTHER:
                mView = mLayoutInflater.inflate(R.layout.check_feed_select_header, parent, false);
                holder = new HeaderHolder(mView, R.string.str_select_sources);
                break;

            case SECTION_HEADER_SELECTED:
                mView = mLayoutInflater.inflate(R.layout.check_feed_selected_header, parent, false);
                holder = new HeaderHolder(mView, R.string.str_selected_themes);
                break;

            case SECTION_ENABLED:
                mView = mLayoutInflater.inflate(R.layout.layout_feed_section_header_selected, parent, false);
                holder = new FeedHolder(mView);
                break;

            case SECTION_DISABLED:
                mView = mLayoutInflater.inflate(R.layout.layout_feed_section_header_select, parent, false);
                holder = new FeedDisabledHolder(mView);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        // The view type decides which list getItem reads from, so both calls rely on the same
        // position mapping.
        int viewType = getItemViewType(position);


        switch (viewType) {

            case SECTION_ENABLED:

                final Item itemEnabled = getItem(position);
                final FeedHolder holder = (FeedHolder) h;

                // "New" badge shown only for feeds flagged new; since holders are recycled, the
                // GONE branch is needed to hide a badge left from a previous feed.
                if (itemEnabled.feed.isNew()) {
                    holder.tvIsNew.setVisibility(View.VISIBLE);
                    holder.tvIsNew.setText( mContext.getString(R.string.str_is_new ) );
                } else
                    holder.tvIsNew.setVisibility(View.GONE);

                // Position equal to the enabled count is the last enabled row (header shifts rows
                // by one), e.g. with three enabled feeds the row at position 3 hides its divider.
                if (position == mEnabledList.size())
                    holder.divider.setVisibility(View.GONE);
                else
                    holder.divider.setVisibility(View.VISIBLE);

                holder.tvTitle.setText(itemEnabled.feed.getTitle());

                holder.position = position;

                // Any state other than loading falls into default and gets normal buttons; a fresh
                // listener with canClick true is created on every bind.
                switch (itemEnabled.state) {

                    default:
                        holder.btnRemove.setImageResource(R.drawable.remove_button_bg);
                        holder.btnRemove.setOnClickListener(new DisableClickListener(itemEnabled, holder.itemView, position));

                        holder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Feed feed = itemEnabled.feed;
                                // Tapping an enabled row opens the feed only when its enabled flag
                                // is exactly TRUE; mJumpListener must have been set through
                                // setJumpListener.
                                if (feed.getEnabled() == Feed.Enabled.TRUE)
                                    mJumpListener.onFeedClickListener(feed);

                            }
                        });

                        break;

                    case Item.ITEM_STATE_LOADING:
                        // While loading, the button has no click listener, so a second tap cannot
                        // send another request before the service answers.
                        holder.btnRemove.setOnClickListener(null);
                        startLoadingAnim(holder.btnRemove);
                        break;


                }


                // Stores the adapter position on the feed; sortEnabledFeeds later orders enabled
                // items by this value.
                itemEnabled.feed.setPosition(position);
                break;

            case SECTION_DISABLED:

                FeedDisabledHolder holder1 = (FeedDisabledHolder) h;
                Item itemDisabled = getItem(position);


                if (itemDisabled.feed.isNew())
                    holder1.tvIsNew.setVisibility(View.VISIBLE);
                else
                    holder1.tvIsNew.setVisibility(View.GONE);

                holder1.tvTitle.setText(itemDisabled.feed.getTitle());
                holder1.tvDescription.setText(itemDisabled.feed.getDescription());
                holder1.position = position;
                holder1.btnAdd.setOnClickListener(new EnableClickListener(itemDisabled, holder1.itemView, position));


                // -2 is the social networks category
                if (-2 == mCategory.getId().intValue()) {


                    String feedId = itemDisabled.feed.getId();

                    if ("vk-oauth".equals(feedId)) {
                        holder1.ivIcon.setImageResource(R.drawable.vk_icon);
                    } else if  ("facebook".equals(feedId) ) {
                        holder1.ivIcon.setImageResource(R.drawable.fb_icon);
                    } else if ("twitter".equals(feedId)) {
                        holder1.ivIcon.setImageResource(R.drawable.tw_icon);
                    }

                } else {
                    // Other categories load the icon from the network by appending the feed's icon
                    // name to a fixed base path, using the shared display options.
                    ImageLoader.getInstance().displayImage( "http://img.cdn.example/media/" + itemDisabled.feed.getIcon(), holder1.ivIcon, mImageLoadOptions);


                }


                holder1.ivIcon.setVisibility(View.VISIBLE);
                holder1.position = position;
                itemDisabled.feed.setPosition(position);
                // Tags the add button with its holder so code handed only the button view can
                // reach the row's holder.
                holder1.btnAdd.setTag(holder1);


                switch (itemDisabled.state) {

                    default:
                        holder1.btnAdd.setImageResource(R.drawable.green_checkbox_image);
                        holder1.btnAdd.setOnClickListener(new EnableClickListener(itemDisabled, holder1.itemView, position));
                        holder1.btnAdd.setScaleType(ImageView.ScaleType.CENTER);


                        holder1.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener captures the bind-time position, so it reads
                                // whatever item occupies that position when tapped.
                                Feed feed = getItem(position).feed;
                                if (mCategory.getId().intValue() != -2) {

                                    // Assumes mContext is an Activity; previews are offered only
                                    // outside the social category, where tapping a row does
                                    // nothing.
                                    Activity activity = (Activity) mContext;
                                    Intent intent = new Intent(activity, PreviewActivity.class);
                                    intent.putExtra("category", mCategory);
                                    intent.putExtra("feed", feed);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
                                }

                            }
                        });

                        break;

                    case Item.ITEM_STATE_LOADING:
                        startLoadingAnim(holder1.btnAdd);
                        holder1.btnAdd.setOnClickListener(null);
                        holder1.btnAdd.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }

                break;

        }

    }

    /**
     * Must be called when the screen is torn down to undo the registration done in the
     * constructor.
     */
    public void onDestroy(Context c) {
        LocalBroadcastManager.getInstance(c).unregisterReceiver(
                mReceiver);

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is missing, which matches neither case and is
            // ignored.
            int action = intent.getIntExtra("INTENT_OPERATION", -1);

            switch (action) {

                // feed list loaded
                case 13:

                    // Social categories never request a network fetch, so their list is not
                    // reloaded here.
                    if (mCategory.getId().intValue() != -2) {


                        initFeeds(mCategory.getId());

                        if (mEnabledList.isEmpty() && mDisabledList.isEmpty() && mShowProgressListener != null)
                            mShowProgressListener.showEmptyView();

                        mShowProgressListener.showActionBarProgress(false);
                        // Resets the category's new-feed counter in memory, then persists it on a
                        // background thread so the database write does not block the main thread.
                        mCategory.setNewFeedsCount(0);

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Category.updateCategory(mContext, mCategory, "newCount");
                            }
                        });
                        t.start();
                    }

                    break;


                // feed updated
                case 7:
                    Feed feed = (Feed) intent.getSerializableExtra("FEED");

                    // Moving an item requires the change listener to have been set; without it
                    // this broadcast fails fast.
                    if (null == mChangeFeedListener) {
                        throw new IllegalStateException("One must set IOnCheckFeedListener");
                    }

                    // Looks the item up by feed equality across both lists, then moves it to the
                    // list that matches the feed's new enabled flag.
                    int position = getPositionByFeed(feed);

                    Item item = getItem(position);

                    if (feed.getEnabled() == Feed.Enabled.TRUE) {
                        onEnabledFeed(item);
                    } else {
                        onDisabledFeed(item);
                    }


                    break;
            }
        }
    };



    /**
     * Always reloads from the local database first so the list shows immediately; the network
     * fetch follows only on the first call and only for categories other than -5 and -2.
     */
    public void update() {

        initFeeds(mCategory.getId());


        if (isFirstStart) {
            if (mCategory.getId().intValue() != -5 && mCategory.getId().intValue() != -2) {
                loadFeedsFromInternet();
                isFirstStart = false;
            }
        }
    }


    private void loadFeedsFromInternet() {


        if( mCategory.getId().intValue() != -5 || mCategory.getId().intValue() != -2 )
             mShowProgressListener.showActionBarProgress(true);


        // The category travels with operation 13 and TAG as the reply action, so the receiver's
        // case 13 reloads the list when the service answers.
        Intent data = new Intent();
        data.putExtra("CATEGORY", mCategory);
        DataManagerService.sendOperation(mContext,
                13, TAG, data);
    }


    private void initFeeds(int categoryId) {

        Feed.FeedOptionsBuilder options = new Feed.FeedOptionsBuilder();
        // Empty option builder, so this reads the category's feeds with default options.
        List<Feed> feeds = Feed.getFeeds(mContext, categoryId, options);
        int count = feeds.size();

        mEnabledList.clear();
        mDisabledList.clear();


        // Sorting the raw feeds by disablePos first makes the loop index i follow that order, and
        // i is stored as each Item's disablePos.
        sortDisabledFeeds(feeds);

        for (int i = 0; i < count; i++) {

            Feed feed = feeds.get(i);

            Item item = new Item();
            item.feed = feed;
            item.disablePos = i;
            item.state = Item.ITEM_STATE_NORMAL;


            if (feed.getEnabled().isEnabled()) {
                mEnabledList.add(item);


            } else {
                // Disabled feeds get their sorted index as position and enablePos -1, marking them
                // as not in the enabled list.
                item.feed.setPosition(i);
                item.enablePos = -1;
                mDisabledList.add(item);
            }

        }

        // Enabled items are ordered by stored feed position, disabled items by feed disablePos;
        // enablePos is then rewritten to the final index.
        sortEnabledFeeds();
        sortDisabledFeeds();


        for (int i = 0; i < mEnabledList.size(); i++) {
            Item item = mEnabledList.get(i);
            item.enablePos = i;
        }

        // Progress stays visible while both lists are empty, e.g. before the first network fetch
        // returns.
        if (mEnabledList.isEmpty() && mDisabledList.isEmpty()) {
            mShowProgressListener.showProgress(true);
        } else {
            mShowProgressListener.showProgress(false);
        }

        notifyDataSetChanged();


    }


    /**
     * Called by the reorder view during a drag; move ignores any swap that involves a header or a
     * disabled row.
     */
    @Override
    public void swapElements(int fromIndex, int toIndex) {
        move(fromIndex, toIndex);

    }


    /**
     * Marks the feed enabled locally and asks the service to persist it with operation 7; the
     * service reply comes back as the receiver's case 7, which moves the item.
     */
    private void enableFeedInService(Item item) {

        item.feed.setEnabled( Feed.Enabled.TRUE);
        Intent data = new Intent();
        data.putExtra("FEED", item.feed);
        data.putExtra("CATEGORY", mCategory);
        DataManagerService.sendOperation(mContext, 7, TAG, data);

        Analytics.trackEvent(mContext, "feed_selected", "Edit feeds", "Check feed",
                item.feed.getTitle(), Analytics.buildParamsForFeedSelected(mContext, item.feed));

    }

    /**
     * Moves the item from the disabled list to the end of the enabled list and clears its loading
     * state; the first enabled item also makes the "selected" header appear.
     */
    public void onEnabledFeed(Item item) {

        item.feed.setEnabled( Feed.Enabled.TRUE);

        int pos = getPositionByFeed( item.feed);

        // pos is computed before removal, while the item is still in the disabled section.
        mDisabledList.remove(item);

        if (mDisabledList.size() == 0)
            notifyRemoved(getItemCount());

        notifyRemoved(pos);


        mEnabledList.add(item);


        if (mEnabledList.size() == 1)
            notifyInsert(0);


        item.state = Item.ITEM_STATE_NORMAL;
        notifyInsert(mEnabledList.size());


    }


    /**
     * Both notify helpers refresh the whole list, so the position arguments do not change what is
     * redrawn.
     */
    private void notifyRemoved(int position) {

        notifyDataSetChanged();
    }

    private void notifyInsert(int position) {

        notifyDataSetChanged();
    }


    /**
     * Enable Social service
     **/
    private void enableSocialAuth(Item item) {
        // The cast fails if the adapter was built with a non-Activity context; each social network
        // finishes by calling enableFeedInService from its own callback.
        Activity activity = (Activity) mContext;
        if (null != activity) {


            String feedId = item.feed.getId();




            if ( "facebook".equals(feedId) ) {
                List<String> permissions = FacebookUtil.getPermissions();
                Session.openActiveSession(activity, true,
                        permissions, mFbCallback);
            } else if ( "twitter".equals(feedId)) {

                Intent intent = new Intent(activity , TwitterActivity.class);
                 // Started from the fragment so the result is delivered with request code 5, which
                 // onActivityResult handles.
                 mFragment.startActivityForResult( intent, 5);
            } else if ( "vk-oauth".equals(feedId) ) {
                // An existing, still-valid VK session enables the feed at once; otherwise
                // authorization runs and mVKCallback.onReceiveNewToken enables it later.
                if (VKSdk.wakeUpSession() && VKSdk.isLoggedIn()) {

                    enableFeedInService(item);
                } else {
                    VKSdk.initialize(mVKCallback, "YOUR_VK_APP_ID", VKAccessToken.tokenFromSharedPreferences(mContext,"access_token"));
                    VKSdk.authorize(Settings.sMyScope, true, false);
                }
            }

        }
    }



    /**
     * Session state callback for the Facebook login started in enableSocialAuth; an opened session
     * records the login on the user and enables the facebook item, a closed one records logout.
     */
    public Session.StatusCallback mFbCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {

            User user = User.getInstance(mContext);
            if (user != null) {
                if (state.isOpened()) {
                    user.authWithFacebook(true);


                    Item item =  getItemByFeedId( "facebook" );
                    enableFeedInService(item);

                } else if (state.isClosed()) {
                    user.authWithFacebook(false);

                }
            }
        }
    };

    /**
     * Only a new token enables the VK feed; an expired token triggers re-authorization, and
     * captcha or access-denied errors leave the item in loading state until the list is rebound.
     */
    private VKSdkListener mVKCallback = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {

        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(Settings.sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {

        }

        @Override
        public void onReceiveNewToken (VKAccessToken newToken) {
            super.onReceiveNewToken(newToken);

            Item item =  getItemByFeedId( "vk-oauth" );
            enableFeedInService(item);
        }


    };



    /**
     * 1 when the "selected" header is present, otherwise 0; used to convert disabled-list indexes
     * to adapter positions.
     */
    private int getEnablePosOffset() {
        int offset =  (mEnabledList.size() > 0) ? 1 : 0;

        return offset;
    }


    /**
     * Reverse of onEnabledFeed: the item leaves the enabled list and is inserted back among
     * disabled feeds at the slot given by its disablePos.
     */
    public void onDisabledFeed(Item item) {
        Context activity = mContext;
        if (null != activity) {

            int pos = getPositionByFeed( item.feed );

            mEnabledList.remove(item);
            notifyRemoved(pos);


            // Removing the last enabled feed also removes the "selected" header, which is at
            // position 0.
            if (mEnabledList.size() == 0)
                notifyRemoved(0);


            // The insertion index is taken against the disabled list before the item is added, so
            // it points to the first feed with a larger disablePos.
            pos = getDisablePosToInsert( item );

            int notifyPos = getDisablePosToNotify(pos);


            mDisabledList.add(pos, item);

            item.state = Item.ITEM_STATE_NORMAL;
            notifyInsert(notifyPos);

            // When this is the only disabled feed, the "other" header is shown again along with
            // it.
            if (mDisabledList.size() == 1)
                notifyInsert(getItemCount());

        }
    }


    /**
     * Linear scan for the first disabled feed whose disablePos exceeds the item's; e.g. disablePos
     * values [1, 4, 7] and an item with 5 give index 2, and a value above all of them gives the
     * list size.
     */
    private int getDisablePosToInsert(Item item) {
        int pos = 0;
        int count = mDisabledList.size();

        for (int i = 0; i < count; i++) {
            Item curItem = mDisabledList.get(i);

            if (item.feed.getDisablePos() < curItem.feed.getDisablePos()) {
                pos = i;
                return pos;
            }

        }

        pos = count;
        return pos;
    }

    /**
     * Adapter position for disabled index pos: enabled rows, optional header, then one more for
     * the "other" header; e.g. 2 enabled and pos 2 give 2 + 1 + 2 + 1 = 6.
     */
    private int getDisablePosToNotify(int pos) {
        return mEnabledList.size() + getEnablePosOffset() + pos + 1;
    }

    private void moveItem(Item item, int posFrom, int posTo) {
        item.state = Item.ITEM_STATE_NORMAL;

        if (mChangeFeedListener != null) {
            mChangeFeedListener.moveItem(item, posFrom, posTo);
        }
    }


    /**
     * Moves an enabled item between two adapter positions that are both enabled rows; subtracting
     * one removes the header offset, e.g. move(1, 3) moves index 0 to index 2. Returns false and
     * changes nothing otherwise.
     */
    public boolean move(int posFrom, int posTo) {
        boolean result = false;

        if (mEnabledList.size() != 0 && posFrom != posTo && getItemViewType(posTo) == SECTION_ENABLED && getItemViewType(posFrom) == SECTION_ENABLED) {
            int from = posFrom - 1;
            Item item = mEnabledList.get(from);

            mEnabledList.remove(from);

            int to = posTo - 1;
            mEnabledList.add(to, item);

            setIsChanged(true);

            result = true;
        }

        return result;

    }


    /**
     * Persists the current enabled order as 1-based positions through the content provider, one
     * update per feed keyed by feedId; the first enabled feed gets position 1.
     */
    public void updateEnabledPos() {
        int count = mEnabledList.size();

        for (int i = 0; i < count; i++) {
            Item item = mEnabledList.get(i);

            ContentValues values = new ContentValues();
            values.put("feedId", item.feed.getId());
            values.put("position", i + 1);

            mContext.getContentResolver().update( DBProvider.CONTENT_URI_FEED, values,
                    String.format("%s = ?", "feedId"), new String[]{values.getAsString( "feedId")});
        }

    }


    /**
     * Ascending by stored feed position; equal positions compare as 0, and Collections.sort is
     * stable, so their order is kept.
     */
    private void sortEnabledFeeds() {

        final Comparator<Item> comparet = new Comparator<Item>() {

            @Override
            public int compare(Item lhs, Item rhs) {
                int result = 0;
                if (lhs.feed.getPosition() > rhs.feed.getPosition())
                    result = 1;
                else if (lhs.feed.getPosition() < rhs.feed.getPosition())
                    result = -1;
                return result;
            }
        };

        Collections.sort(mEnabledList, comparet);

    }

    private void sortDisabledFeeds() {

        final Comparator<Item> comparet = new Comparator<Item>() {

            @Override
            public int compare(Item lhs, Item rhs) {
                int result = 0;

                // Items without a feed sort after all others; two null feeds compare equal.
                if (lhs.feed != null || rhs.feed != null) {

                    if (lhs.feed == null)
                        result = 1;
                    else if (rhs.feed == null)
                        result = -1;
                    else if (lhs.feed.getDisablePos() < rhs.feed.getDisablePos())
                        result = -1;
                    else if (lhs.feed.getDisablePos() > rhs.feed.getDisablePos())
                        result = 1;

                }

                return result;
            }
        };

        Collections.sort(mDisabledList, comparet);

    }


    /**
     * Same ordering as the Item version, applied to raw Feed objects before Items exist; null
     * feeds go last.
     */
    private void sortDisabledFeeds(List<Feed> feeds) {

        final Comparator<Feed> comparet = new Comparator<Feed>() {

            @Override
            public int compare(Feed lhs, Feed rhs) {
                int result = 0;

                if (lhs != null || rhs != null) {

                    if (lhs == null)
                        result = 1;
                    else if (rhs == null)
                        result = -1;
                    else if (lhs.getDisablePos() < rhs.getDisablePos())
                        result = -1;
                    else if (lhs.getDisablePos() > rhs.getDisablePos())
                        result = 1;

                }

                return result;
            }
        };

        Collections.sort(feeds, comparet);

    }


    /**
     * Enabled count plus one for its header when non-empty, plus disabled count plus one for its
     * header when non-empty; e.g. 0 enabled and 4 disabled give 5.
     */
    @Override
    public int getItemCount() {
        int itemCount = mEnabledList.size();

        if (itemCount > 0)
            itemCount++;

        if (mDisabledList.size() > 0) {
            itemCount++;
            itemCount += mDisabledList.size();
        }

        if (itemCount < 0)
            itemCount = 0;

        return itemCount;
    }

    /**
     * Maps an adapter position to an Item; callers must pass a feed row, since a header position
     * is clamped to index 0 of a list instead of failing.
     */
    public Item getItem(int realPos) {
        Item item;
        int enabledSize = mEnabledList.size();

        // skip the "selected" header when it is shown
        int pos = enabledSize > 0 ? realPos - 1 : realPos;

        // With E enabled feeds, positions after the "other" header map to disabled index pos - 1 -
        // E; e.g. E = 2 and position 4 give pos 3 and disabled index 0.
        if (pos >= enabledSize) {

            // skip the "other" header
            int disableOffset = pos - 1 - enabledSize;
            item = mDisabledList.get(disableOffset >= 0 ? disableOffset : 0);

        } else
            item = mEnabledList.get(pos >= 0 ? pos : 0);


        return item;
    }

    /**
     * Headers get fixed ids -1 and -2; feed rows use the Item's identity hash, since Item does not
     * override hashCode, so ids change whenever initFeeds creates new Items.
     */
    @Override
    public long getItemId(int position) {
        final int enableSize = mEnabledList.size();
        final int enableOffset = (enableSize > 0) ? 1 : 0;
        int positionInner = position;

        if (enableOffset > 0) {

            if (positionInner == 0) {
                return -1;
            }

            positionInner -= 1;
        }

        /**section disabled**/
        if (positionInner >= enableSize) {


            if (positionInner == enableSize) {
                return -2;
            }

            positionInner -= 1;
            positionInner -= enableSize;
            return mDisabledList.get(positionInner).hashCode();

        } else {
            return mEnabledList.get(positionInner).hashCode();
        }
    }


    /**
     * Position 0 is the "selected" header (1) only when enabled feeds exist; otherwise it falls
     * through to 0, the "other" header. After removing the header offset, a zero difference from
     * the enabled count is the "other" header, negative is an enabled row (2) and positive a
     * disabled row (3); e.g. 2 enabled: position 3 gives 0, position 4 gives 3.
     */
    @Override
    public int getItemViewType(int realPosition) {

        int viewType = 0;
        int enabledSize = mEnabledList.size();
        int offset = (enabledSize > 0) ? 1 : 0;
        int pos = 0;



        if( realPosition == 0 ) {

            if( enabledSize > 0 ) {
                return 1;
            }

        } else {


            if (offset > 0) {
                realPosition = realPosition - 1;
            }


            pos = realPosition - enabledSize;

            if (pos == 0) {
                return viewType;
            }


            if (pos < 0) {
                viewType = 2;
            } else {
                viewType = 3;
            }

        }



        return viewType;
    }

    public boolean isChanged() {
        return isChanged;
    }

    /**
     * Only a change to true triggers operation 10, and only the first time; setting false just
     * clears the flag.
     */
    public void setIsChanged(boolean isChanged) {
        this.isChanged = isChanged;

        if (this.isChanged && !isClean) {
            isClean = true;
            DataManagerService.sendOperation(mContext,
                    10, null,null);
        }
    }

    public void setOnChangeFeedListener(IOnCheckFeedListener changeFeedListener) {
        this.mChangeFeedListener = changeFeedListener;
    }

    /**
     * Only enabled rows can be dragged; headers and disabled rows report false.
     */
    @Override
    public boolean isCanMove(int childPosition) {
        return getItemViewType(childPosition) == SECTION_ENABLED;
    }


    /**
     * Returns the adapter position of the first row whose feed equals the argument, skipping both
     * headers, or -1 when none matches; it re-evaluates getItemCount on each pass, so it reflects
     * the lists at call time.
     */
    private int getPositionByFeed(Feed feed) {
        int pos = -1;

        for ( int i = 0; i < getItemCount(); i++) {

            int itemType = getItemViewType(i);

            if (itemType != SECTION_HEADER_SELECTED && itemType != SECTION_HEADER_OTHER)
                if (feed.equals( getItem(i).feed ))
                    return i;
        }

        return pos;
    }

    /**
     * Returns null when no row has that feed id; callers pass the result straight to
     * enableFeedInService.
     */
    public Item getItemByFeedId( String feedId ) {


        for (int i = 0; i < getItemCount(); i++) {

            int itemType = getItemViewType(i);

            if (itemType != SECTION_HEADER_SELECTED && itemType != SECTION_HEADER_OTHER) {

                Item item = getItem(i);
                    if ( feedId.equals(item.feed.getId() ) )
                        return item;

            }
        }

        return null;
    }

    /**
     * Replaces the button image with the frame animation; starting it in a posted runnable lets it
     * begin after the view is laid out, and stop before start restarts it from the first frame.
     */
    private void startLoadingAnim(ImageView image) {
        image.setImageResource(R.drawable.preloader);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        final AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();
        image.post(new Runnable() {
            public void run() {
                frameAnimation.stop();
                frameAnimation.start();
            }
        });
    }

    /**
     * Handles taps on a disabled row's add button; canClick limits this listener instance to one
     * request, and the view and position fields are kept but not read in onClick.
     */
    class EnableClickListener implements View.OnClickListener {

        boolean canClick = true;
        private Item item;
        private final View view;
        private final int position;

        EnableClickListener(Item item, View view, int position) {
            this.item = item;
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (canClick) {
                canClick = false;
                setIsChanged(true);
                startLoadingAnim((ImageView)v);
                item.state = Item.ITEM_STATE_LOADING;
                // Feeds of category -2 need a social login before they can be enabled; others go
                // straight to the service.
                if (item.feed.getCategoryId().intValue() == -2) {
                    enableSocialAuth(item);
                } else {
                    enableFeedInService(item);
                }
            }
        }
    }


    /**
     * Handles taps on an enabled row's remove button: marks the item loading, flags the feed
     * disabled locally and sends operation 7; the receiver's case 7 then moves it to the disabled
     * list.
     */
    class DisableClickListener implements View.OnClickListener {

        boolean canClick = true;
        private Item item;

        DisableClickListener(Item item, View view, int position) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            if (canClick) {
                canClick = false;
                setIsChanged(true);
                startLoadingAnim((ImageView)v);
                item.state = Item.ITEM_STATE_LOADING;
                item.feed.setEnabled(Feed.Enabled.FALSE);
                Intent data = new Intent();
                data.putExtra("FEED", item.feed);
                data.putExtra("CATEGORY", mCategory);
                DataManagerService.sendOperation(mContext, 7, TAG, data);

                Analytics.trackEvent(mContext, "feed_deselected", "Edit feeds", "Uncheck feed",
                        item.feed.getTitle(), Analytics.buildParamsForFeedSelected(mContext, item.feed));
            }
        }
    }

    /**
     * Header row whose title string is set once at creation, because each header view type always
     * shows the same text.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;

        public HeaderHolder(View itemView, int resTitle) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.list_row_edit_header_section_title);
            tvTitle.setText(resTitle);

        }

    }

    /**
     * Row for a feed that is not enabled; the followers field is always hidden.
     */
    public static class FeedDisabledHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDescription;
        TextView tvIsNew;
        TextView tvFollowers;
        ImageView ivIcon;
        ImageView btnAdd;
        int position;

        public FeedDisabledHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.category_title_text_view);
            tvDescription = (TextView) itemView.findViewById(R.id.category_descr_text_view);
            tvIsNew = (TextView) itemView.findViewById(R.id.feed_new_feeds_count_text_view);
            tvFollowers = (TextView) itemView.findViewById(R.id.category_followers_text_view);
            ivIcon = (ImageView) itemView.findViewById(R.id.category_image_view);
            btnAdd = (ImageView) itemView.findViewById(R.id.iv_add);

            tvFollowers.setVisibility(View.GONE);


        }

    }


    /**
     * Row for an enabled feed, with a remove button and a divider that onBindViewHolder hides on
     * the last enabled row.
     */
    public static class FeedHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvIsNew;
        ImageView btnRemove;
        int position;
        FrameLayout divider;


        public FeedHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.dslv_text);
            tvIsNew = (TextView) itemView.findViewById(R.id.category_new_feeds_count_text_view);
            divider = (FrameLayout) itemView.findViewById(R.id.divider);
            btnRemove = (ImageView) itemView.findViewById(R.id.disable_button);

        }

    }


    public void setJumpListener(JumpListener jumpListener) {
        mJumpListener = jumpListener;
    }

    public void setShowProgressListener(ShowProgressListener showProgressListener) {
        mShowProgressListener = showProgressListener;
    }

    /**
     * Wraps a Feed with list bookkeeping; state switches to loading while a request for this feed
     * is pending and back to normal when it moves between lists.
     */
    public class Item {

        public static final int ITEM_STATE_NORMAL = 0;
        public static final int ITEM_STATE_LOADING = 1;


        /**
         * Index from the disablePos-sorted load in initFeeds; ordering of the disabled list itself
         * uses feed.getDisablePos().
         */
        public int disablePos;

        /**
         * Index in the enabled list after loading, or -1 for disabled feeds.
         */
        public int enablePos;
        public int state = ITEM_STATE_NORMAL;

        public Feed feed;


    }
}
