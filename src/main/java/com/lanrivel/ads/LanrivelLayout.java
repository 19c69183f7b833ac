/*
 * Shows an HTML ad for a key inside a RelativeLayout, with static maps shared by every layout that
 * uses the same key: the latest AdsData, a count of visible layouts, the last load time and a
 * single-thread scheduler. When the window turns visible, the first visible layout for a key
 * forces an immediate load on that key's scheduler. Each visible layout also runs its own
 * once-a-second VisibilityChecker, which schedules a delayed reload when the data is stale or when
 * the refresh interval has passed while the layout is on screen. loadAd stores its result in the
 * shared map and sends a local broadcast whose action ends in the key. Every attached layout with
 * that key receives it through AdReceiver and reloads its AdsView from the shared data, while
 * results for IAdsLanrivelCallback are posted through the layout's handler.
 */
package com.lanrivel.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Layout that loads and displays ads for a given key.
 * <p/>
 * LanrivelLayout can be created programmatically or from an XML layout.
 * In XML the attributes "keyLanrivel" and "typeAd" are required.
 * <p/>
 * To set target parameters, please, use {@link LanrivelTargeting}.
 */
public class LanrivelLayout extends RelativeLayout {

    public static final String LANRIVEL_KEY = "LANRIVEL_KEY";

    /**
     * Prefix of the local broadcast action; the key is appended, so a layout only hears updates
     * for its own key, e.g. key "k" gives ACTION_UPDATE_ADD_k.
     */
    public static final String ACTION_UPDATE_ADD = "com.lanrivel.ads.ACTION_UPDATE_ADD_";

    private static final String TAG = LanrivelLayout.class.getSimpleName();
    
    /**
     * Bound to the looper of the thread that constructs the layout, normally the main thread;
     * callbacks and PushSubViewRunnable are posted through it.
     */
    public final Handler handler = new Handler();

    
    /**
     * Weak so that queued runnables do not keep the Context alive; ForceLoadRunnable skips loading
     * once it is cleared.
     */
    public WeakReference<Context> activityReference;
    String mKeyLanrivel;
    public SizeAds typeAds;

    private ViewTreeObserver mViewTreeObserver;

    /**
     * Set true by init and setVisible and false by setInvisible; ForceLoadRunnable and
     * VisibilityChecker only load while it is true.
     */
    private boolean hasWindow;

    /**
     * Upper bound in pixels applied in onMeasure; 0 or less means no bound, and the same holds for
     * maxHeight.
     */
    private int maxWidth;
    
    private int maxHeight;
    
    
    
    private AdsView mAdsView;
    
    /**
     * Latest AdsData per key, shared by all layouts with that key; a successful load replaces the
     * entry and a failed load blanks its html.
     */
    private static final Map<String, AdsData> datasMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Number of layouts of a key currently counted as visible; the layout that finds it at 0
     * triggers the forced load.
     */
    private static final Map<String, Integer> countAdsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Time in milliseconds of the last rotation a VisibilityChecker scheduled for the key; seeded
     * with 0 so the first on-screen check passes.
     */
    private static final Map<String, Long> lastTimeLoadAdsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Both are filled once from the first layout's display metrics and used by the bounds test in
     * onScreen.
     */
    private static int screenW = 0;//device screen width
    private static int screenH = 0;//device screen height
    /**
     * Whether this layout is counted in countAdsMap; volatile because onScreen reads it on the
     * checker's thread.
     */
    private volatile boolean mIsOnScreen = false;
    /**
     * Weak reference to this layout; pushSubView does nothing once it is cleared.
     */
    public WeakReference<RelativeLayout> superViewReference;
    /**
     * Formatted html last pushed to the ad view; saved by onSaveInstanceState.
     */
    private String mDataHtml;
    private IAdsLanrivelCallback mAdsCallback;
    private LanrivelTargeting mTargeting;
    /**
     * One single-thread scheduler per key, shared by its layouts, so forced loads and delayed
     * rotations for a key run one at a time.
     */
    private static final Map<String, ScheduledExecutorService> schedulerMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Per-layout scheduler for VisibilityChecker; setVisible replaces it and setInvisible shuts it
     * down and nulls it.
     */
    public ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor();
    private LocalBroadcastManager mLocalBroadcastManager;
    private AdReceiver mReceiver;
    /**
     * Set by setListView when the layout sits in a list row; onScreen uses both to detect a
     * recycled row.
     */
    public WeakReference<AbsListView> mListView = new WeakReference<>(null);
    public WeakReference<View> mRowView = new WeakReference<>(null);

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Reads keyLanrivel and typeAd from the res-auto namespace and maps typeAd 0 to 7 onto a
     * SizeAds; any other value, including a missing attribute (default -1), throws
     * NoAttributeException, and a missing key gives null, which init rejects.
     */
    public LanrivelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        String keyLanrivel = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "keyLanrivel");
        int type = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "typeAd", -1);
        SizeAds typeAds;
        switch (type) {
            case 0:
                typeAds = SizeAds.BANNER_120x20;
                break;
            case 1:
                typeAds = SizeAds.BANNER_216x36;
                break;
            case 2:
                typeAds = SizeAds.BANNER_320x50;
                break;
            case 3:
                typeAds = SizeAds.BANNER_320x480;
                break;
            case 4:
                typeAds = SizeAds.BANNER_300x50;
                break;
            case 5:
                typeAds = SizeAds.BANNER_300x250;
                break;
            case 6:
                typeAds = SizeAds.BANNER_728x90;
                break;
            case 7:
                typeAds = SizeAds.BANNER_728x240;
                break;
            default:
                throw new NoAttributeException("Attribute 'typeAd' is empty");
        }
        init(context, keyLanrivel, typeAds);
    }
    /**
     * A null typeAds throws here before init, and a null key throws inside init.
     */
    public LanrivelLayout(Context context, String keyLanrivel, SizeAds typeAds) {
        super(context);
        if(typeAds == null){
            throw new NoAttributeException("Field 'typeAds' is null");
        }
        init(context, keyLanrivel, typeAds);
    }


    /**
     * Seeds the static maps only for a key not seen before, so a second layout with the same key
     * shares the first one's data, count, time and scheduler. typeAds is assigned before the key
     * check, and the screen size is read only while screenW is still 0.
     */
    private void init(Context context, String keyLanrivel, SizeAds typeAds) throws NoAttributeException {
        this.typeAds = typeAds;
        if (keyLanrivel == null) {
            throw new NoAttributeException("Attribute 'keyLanrivel' is empty");
        }
        this.activityReference = new WeakReference<>(context);
        this.superViewReference = new WeakReference<>(this);
        this.mKeyLanrivel = keyLanrivel;
        hasWindow = true;

        if(!datasMap.containsKey(keyLanrivel)){
            AdsData value = new AdsData();
            datasMap.put(keyLanrivel, value);
        }
        if(!countAdsMap.containsKey(keyLanrivel)){
            countAdsMap.put(keyLanrivel, 0);
        }
        if(!lastTimeLoadAdsMap.containsKey(keyLanrivel)){
            lastTimeLoadAdsMap.put(keyLanrivel, 0L);
        }
        initAdsView(context, keyLanrivel, typeAds);
        ScheduledExecutorService value = schedulerMap.get(keyLanrivel);
        if (value == null) {
            value = Executors.newSingleThreadScheduledExecutor();
            schedulerMap.put(keyLanrivel, value);
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        if(screenW==0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenW = metrics.widthPixels;
            screenH = metrics.heightPixels;
        }
    }

    /**
     * Creates the AdsView only once, so onRestoreInstanceState can call this again without adding
     * a second view. When the key has shared data, which init seeds, the view is centred and the
     * html already cached for the key, possibly by another layout, is shown at once.
     */
    private void initAdsView(Context context, String keyLanrivel, SizeAds typeAds) {
        if(mAdsView == null) {
            mAdsView = new AdsView(context, keyLanrivel, typeAds);
            AdsData data = datasMap.get(mKeyLanrivel);
            if (data != null) {
                mDataHtml = AdRequest.formatHtml(data.html);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(mAdsView, params);
                AdRequest content = getContent();
                setOnClickListener(content, data);
                // Posted instead of called so that the html loads after construction finishes; the
                // runnable holds the layout weakly.
                handler.post(new PushSubViewRunnable(this, mAdsView, mDataHtml));
            }
        }
    }

    public void setListView(AbsListView listView, View view){
        mListView = new WeakReference<>(listView);
        mRowView = new WeakReference<>(view);
    }

    /**
     * A fresh AdReceiver is registered on each attach, and onDetachedFromWindow unregisters that
     * same instance, so attach and detach must come in pairs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mReceiver = new AdReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_ADD + mKeyLanrivel);
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
        Logger.info("Lanrivel SDK", "onAttachedToWindow == " + countAdsMap.get(mKeyLanrivel));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        Logger.info("Lanrivel SDK", "onDetachedFromWindow == " + countAdsMap.get(mKeyLanrivel));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Any value other than VISIBLE, that is INVISIBLE or GONE, counts as hidden.
        if (visibility == View.VISIBLE) {
            setVisible();
        } else {
            setInvisible();
        }
    }

    /**
     * Acts only on the move into view, guarded by mIsOnScreen, so repeated VISIBLE events do not
     * count twice. Example: two layouts share key k; the first sees count 0, schedules an
     * immediate ForceLoadRunnable on k's scheduler and sets the count to 1, while the second only
     * raises it to 2.
     */
    private void setVisible() {
        if (!mIsOnScreen) {
            mIsOnScreen = true;
            hasWindow = true;
            Integer count = countAdsMap.get(mKeyLanrivel);
            if (count == 0) {
                ScheduledExecutorService scheduledExecutorService = schedulerMap.get(mKeyLanrivel);
                scheduledExecutorService.schedule(new ForceLoadRunnable(this), 0, TimeUnit.SECONDS);
            }
            count++;
            countAdsMap.put(mKeyLanrivel, count);
            Logger.info("Lanrivel SDK", "count++ = " + count);
            // A new executor for each visible period, because setInvisible shuts down the previous
            // one and a shut-down executor cannot accept tasks; the first check runs after one
            // second, then every second.
            mScheduler = Executors.newSingleThreadScheduledExecutor();
            mScheduler.scheduleAtFixedRate(new VisibilityChecker(), 1, 1, TimeUnit.SECONDS);
        }
    }
    /**
     * Decrements the shared visible count and stops this layout's checker. The count is lowered
     * only when this layout was counted, and it is clamped at 0.
     */
    private void setInvisible() {
        Integer count = countAdsMap.get(mKeyLanrivel);
        if(mIsOnScreen && count > 0) {
            count--;
        }else if (count < 0) {
            count = 0;
        }
        countAdsMap.put(mKeyLanrivel, count);
        hasWindow = false;
        // mIsOnScreen is reset only inside this branch, which lets the next setVisible count the
        // layout again.
        if (mScheduler != null) {
            mScheduler.shutdownNow();
            Logger.info("Lanrivel SDK", "count-- = " + count + " shutdownNow ");
            mScheduler = null;
            if (mIsOnScreen) {
                mIsOnScreen = false;
            }
        }
    }
    /**
     * Returns whether the view is currently on the screen
     * @return true if it's on the screen
     */
    public boolean onScreen() {
        boolean onScreen = false;
        int [] loc = new int[] { -1, -1 };
        // Runs on the checker's thread every second; onScreen starts false, so an INVISIBLE or
        // GONE view reports off screen.
        if (getVisibility() == VISIBLE) {
            getLocationOnScreen(loc);
            Logger.info("Lanrivel SDK", "getLocationOnScreen()  x: "+loc[0]+" y: "+loc[1]);
            // a row view that sits in the list's recycler is treated as off screen
            View rowView = mRowView.get();
            if (rowView != null) {
				AbsListView listView = mListView.get();
				if (listView != null) {
					try {
						// Reads AbsListView's private recycler and its scrap lists by reflection;
						// a missing field only prints the stack trace and falls through to the
						// bounds test below.
						Field f = AbsListView.class.getDeclaredField("mRecycler");
						f.setAccessible(true);
						Object r = f.get(listView);

						Field f2 = r.getClass().getDeclaredField("mScrapViews");
						f2.setAccessible(true);
						ArrayList<View>[] scrapView = (ArrayList<View>[]) f2.get(r);
						for (ArrayList<View> scrap : scrapView) {
							for (View scrapView1 : scrap) {
								if (scrapView1 == rowView) {
									// setInvisible is posted because this runs off the main
									// thread; the recheck of mIsOnScreen inside the task drops
									// duplicates queued before the first one ran.
									if(mIsOnScreen) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (mIsOnScreen) {
													setInvisible();
												}
											}
										});
										Logger.debug("Lanrivel SDK", "scrapView == view: ++++++++++++++++++++++++++++++++++++++++++++++");
									}
									return onScreen;
								}
							}
						}
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Off screen when the view lies wholly left of, above, right of or below the cached
            // screen size. Example: screenW 1080 and width 320: x -400 gives -80, off; x -200
            // gives 120, on; x 1100 is past 1080, off.
            onScreen = loc[0] + getWidth() >= 0;
            if (loc[1] + getHeight() < 0) {
                onScreen = false;
            }
            if (loc[0] > screenW) {
                onScreen = false;
            }
            if (loc[1] > screenH) {
                onScreen = false;
            }
        }
        return onScreen;
    }
    /**
     * Schedules one loadAd on the key's shared scheduler after the data's refreshSeconds; it needs
     * AdsData for the key, which init seeds.
     */
    public synchronized void rotateThreadedDelayed(){

        AdsData data = datasMap.get(mKeyLanrivel);
        Logger.info("Lanrivel SDK","Will call rotateAd() in "+data.refreshSeconds+" seconds");
        ScheduledExecutorService scheduledExecutorService = schedulerMap.get(mKeyLanrivel);
        scheduledExecutorService.schedule(new RotateAdRunnable(this, mKeyLanrivel), data.refreshSeconds, TimeUnit.SECONDS);
    }
    /**
     * Builds a fresh AdRequest and takes its AdsData, synchronized on this layout. Success stores
     * the data for the key and broadcasts. Missing or empty html, or any exception, blanks the
     * key's stored html and reports the request's error code, and onAdsLoadingError still
     * broadcasts, so attached layouts reload from the blanked data.
     */
    public synchronized void loadAd() {
        
        final AdRequest content = getContent();
        
        try {
            AdsData data = content.getAdsData();
            AdsView view = mAdsView;
            if (view == null) {
                Logger.error(TAG, "adsView is null");
                onAdsLoadingError(content.errorCode, "adsView is null: " + content.errorMessage);
                return;
            }
            if (data != null && !TextUtils.isEmpty(data.html)) {
                onAdsLoadingOk(view, data);
            } else {
                datasMap.get(mKeyLanrivel).html = "";
                onAdsLoadingError(content.errorCode, "ads data is null: " + content.errorMessage);
                Logger.error(TAG, "ads data is null");
            }
        } catch (Exception e) {
            datasMap.get(mKeyLanrivel).html = "";
            onAdsLoadingError(content.errorCode, "Exception e: " + e.toString());
        }

    }

    /**
     * A new request on each call, carrying the ad's width and height from SizeAds and the current
     * targeting, which may be null.
     */
    private AdRequest getContent(){
        return new AdRequest(getContext(), mKeyLanrivel, typeAds.WIDTH, typeAds.HEIGHT, getTargeting());
    }
    /**
     * Installs the click listener for every ad except an html ad whose platform is android or ios;
     * platform and format must be non-null because equals is called on them.
     */
    private void setOnClickListener(final AdRequest request, final AdsData data) {
        boolean hasNativeFormats = data.platform.equals("android") || data.platform.equals("ios");
        boolean isHtmlFormat = data.format.equals("html");

        if(!hasNativeFormats || !isHtmlFormat) {
            if (mAdsView != null) {
                mAdsView.setOnClickListener(new AdClickListener(request, data));
            }
        }
    }
    /**
     * The callback is posted to the handler while the broadcast is sent from the calling thread;
     * LocalBroadcastManager delivers it to receivers on the main thread.
     */
    public void onAdsLoadingError(final int code, final String message){
        Logger.info("Lanrivel SDK", "Lanrivel failure. Code [" + code + "], message [" + message + "]");
        handler.post(new Runnable() {

            @Override
            public void run() {

                if(mAdsCallback != null) {
                    mAdsCallback.onAdsLoadingError(code, message);
                }
            }
        });
        Intent intentReport = new Intent(ACTION_UPDATE_ADD + mKeyLanrivel);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentReport);

    }

    
    /**
     * Stores the data as the key's shared data before broadcasting, so receivers read the new
     * html.
     */
    public void onAdsLoadingOk(AdsView adsView, AdsData data) {
        
        Logger.info("Lanrivel SDK", "Lanrivel success");
        datasMap.put(mKeyLanrivel, data);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if(mAdsCallback != null){
                    mAdsCallback.onAdsLoadingOk();
                }
            }
        });
        Intent intentReport = new Intent(ACTION_UPDATE_ADD + mKeyLanrivel);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentReport);
    }
    
    public void setAdsCallback(IAdsLanrivelCallback adsCallback) {
        this.mAdsCallback = adsCallback;
    }
    
    public LanrivelTargeting getTargeting() {
        return mTargeting;
    }
    
    /**
     * Used by the next getContent call, that is, the next load or click-listener setup.
     */
    public void setTargeting(LanrivelTargeting targeting) {
        this.mTargeting = targeting;
    }

    /**
     * Loads the html into the given view while the weak self-reference holds, and reports success
     * on the calling thread when the html is non-empty.
     */
    public void pushSubView(AdsView adsView, String l_html) {

        RelativeLayout superView = superViewReference.get();
        if (superView != null) {
            adsView.loadHtml(l_html);
            Logger.info("Lanrivel SDK","Added subview");

            IAdsLanrivelCallback adsCallback = this.mAdsCallback;
            if (!TextUtils.isEmpty(l_html) && adsCallback != null) {
                adsCallback.onAdsLoadingOk();
            }
        }
    }

    /**
     * Carries the formatted html through a state save so that restore can show it without a
     * reload.
     */
    static class SavedState extends BaseSavedState {
        String htmlData;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(htmlData);
        }

        /**
         * Required by Parcelable to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel writes them.
         */
        private SavedState(Parcel in) {
            super(in);
            htmlData = in.readString();
        }
    }

    /**
     * With no actions a click does nothing; exactly one action opens action 0 directly, and
     * several show AdChooserDialog.
     */
    private class AdClickListener implements View.OnClickListener {

        private AdRequest request;
        private AdsData adsData;

        AdClickListener(AdRequest request, AdsData adsData) {
            this.request = request;
            this.adsData = adsData;
        }

        @Override
        public void onClick(View v) {

            ArrayList<AdAction> actions = adsData.actions;
            if(actions == null || actions.size() == 0){
                return;
            }
            if (actions.size() == 1) {
                AdAction.open(v.getContext(), adsData, 0, request);
            } else if (actions.size() > 1) {
                new AdChooserDialog(v
                        .getContext(), adsData, request)
                        .show();
            }
        }
    }
    
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    
    /**
     * Lock-free: it retries compareAndSet until no other thread changed the counter between the
     * read and the write, and returns the value read. Example: a counter at 0x00FFFFFF returns
     * that value and wraps to 1.
     */
    public static int generateViewId() {

        for (;;) {

            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    /**
     * Setting modified to Long.MAX_VALUE makes the current time minus modified negative in
     * VisibilityChecker, so its stale branch is skipped until a rotation resets modified; it loads
     * only while the Context lives and the layout has a window.
     */
    private class ForceLoadRunnable implements Runnable {

        private final WeakReference<LanrivelLayout> layoutReference;

        public ForceLoadRunnable(LanrivelLayout layout) {

            layoutReference = new WeakReference<>(layout);
        }

        @Override
        public void run() {

            LanrivelLayout lanrivelLayout = layoutReference.get();
            if (lanrivelLayout != null) {
                Context context = activityReference.get();
                if (context != null && lanrivelLayout.hasWindow) {
                    AdsData adsData = datasMap.get(mKeyLanrivel);
                    if (adsData != null) {
                        adsData.modified = Long.MAX_VALUE;
                    }
                    lanrivelLayout.loadAd();
                }
            }
        }
    }
    
    /**
     * Caps a dimension only when a positive maximum is set and the parent's size exceeds it,
     * switching to AT_MOST with that maximum. Example: maxWidth 300 and a spec of 400 gives
     * AT_MOST 300; a spec of 250 stays as it is.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
        int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (maxWidth > 0 && initialWidth > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }

        if (maxHeight > 0 && initialHeight > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState savedState = new SavedState(super.onSaveInstanceState());
        if (mAdsView != null) {
            savedState.htmlData = mDataHtml;
        }
        return savedState;
    }

    /**
     * State of another class goes to super unchanged. Otherwise initAdsView does nothing when the
     * view exists, and the saved html is loaded directly, without the callback that pushSubView
     * would give.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
            initAdsView(getContext(), mKeyLanrivel, typeAds);
            if (mAdsView != null) {
                mAdsView.loadHtml(ss.htmlData);
        }
    }


    /**
     * Static so it holds the layout only weakly; the AdsView and html are held strongly until it
     * runs.
     */
    private static class PushSubViewRunnable implements Runnable {
        private final WeakReference<LanrivelLayout> layoutReference;
        private final String html;
        private final AdsView adsView;

        PushSubViewRunnable(LanrivelLayout layout, AdsView adsView, String html) {
            layoutReference = new WeakReference<>(layout);
            this.html = html;
            this.adsView = adsView;
        }

        @Override
        public void run() {
            LanrivelLayout lanrivelLayout = layoutReference.get();
            if (lanrivelLayout != null) {
                lanrivelLayout.pushSubView(adsView, html);
            }
        }
    }

    /**
     * Runs on the key's shared scheduler and skips the load when the layout has been collected.
     */
    private class RotateAdRunnable implements Runnable {

        private String key;
        private final WeakReference<LanrivelLayout> layoutReference;

        public RotateAdRunnable(LanrivelLayout layout, String key) {
            this.key = key;
            layoutReference = new WeakReference<>(layout);
        }

        @Override
        public void run() {
            LanrivelLayout lanrivelLayout = layoutReference.get();
            Logger.error(TAG, " LanrivelLayout lanrivelLayout = lanrivelLayoutReference.get();");
            if (lanrivelLayout != null) {
                Logger.error(TAG, "RotateAdRunnable");
                lanrivelLayout.loadAd();
            }
        }
    }
    /**
     * Runs every second on the layout's own scheduler. Data marked at least two minutes ago
     * (toMinutes truncates, so more than 1) gets a new mark and a rotation, whether or not the
     * layout is visible. Otherwise a visible layout past refreshSeconds since the key's last
     * recorded load schedules a rotation. Example: refreshSeconds 30 and a last time of 0 lets the
     * first on-screen check schedule loadAd 30 seconds later.
     */
    class VisibilityChecker implements Runnable {

        @Override public void run() {

            boolean onScreen = onScreen();
            AdsData data = datasMap.get(mKeyLanrivel);
            if(data!=null && TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()-data.modified) > 1 ){
                data.modified = System.currentTimeMillis();
                rotateThreadedDelayed();
                Logger.debug("VisibleAd", "adsData != null && TimeUnit.MILLISECONDS.toMinutes(adsData.modified)>1");
            } else {
                // Locking the synchronized map makes the read, check and write one step, so only
                // one layout of a key records the time and rotates.
                synchronized (lastTimeLoadAdsMap) {
                    Long lastTimeLoadAd = lastTimeLoadAdsMap.get(mKeyLanrivel);
                    if (hasWindow && onScreen && ((System.currentTimeMillis() - lastTimeLoadAd) > data.refreshSeconds * 1000)) {
                        lastTimeLoadAdsMap.put(mKeyLanrivel, System.currentTimeMillis());
                        data.modified = System.currentTimeMillis();
                        Logger.debug("VisibleAd", "VisibleAd isOnScreen rotateThreadedDelayed()");
                        rotateThreadedDelayed();
                    }
                }
            }
        }
    }
    /**
     * Runs on the main thread for each broadcast of the key, including ones this layout sent; it
     * rebuilds the html and click listener from the shared data and pushes them synchronously.
     */
    private class AdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("The group ", "GOT IN THE RECIVING");
            AdsData data = datasMap.get(mKeyLanrivel);
            mDataHtml = AdRequest.formatHtml(data.html);
            AdRequest adrequest = getContent();
            setOnClickListener(adrequest, data);
            new PushSubViewRunnable(LanrivelLayout.this, mAdsView, mDataHtml).run();
        }
    }
}
