/*
 * Base for feed loaders. It holds the context, the feed or the older category and feed pair, and
 * the state flags the callers read after load. The default load dispatches to dispatchLoading,
 * which returns false unless a subclass overrides it. Subclasses report results through setHasNew,
 * setIsUpdated and errorLoadOffline.
 */
package ru.dormelor.bestru.loader;

import android.content.Context;

import java.util.Set;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;

public abstract class PortionLoader {
	
	/**
	 * 1000*60*60*24*3 = 259,200,000 milliseconds, small enough for the int arithmetic before
	 * widening to long.
	 */
	private static final long THREE_DAYS = 1000 * 60 * 60 * 24 * 3;

	/**
	 * Always false, so isCacheEnabled always returns false.
	 */
	private static final boolean CACHE_ENABLED = false;

	/**
	 * The stop time is boxed, so setStopTime can store null.
	 */
	protected Long mStopTime = 0l;
	
	private Context mContext;
	protected Feed mFeed;
	
	private Set<String> mLoadedIds;
	
	private boolean mNeedPreload = false;
	private boolean mIsJustNewAnnounces = false;
	private boolean mScrollToStart = false;
	private boolean mIsDataUpdated = false;
	private int mScrollTo = 0;
	protected static final String POSTS = "posts";
	protected static final String TIMESTAMP = "timestamp";
	protected static final String UNTOPED = "untoped";
	protected static final String BLOCKED = "blocked";
	protected static final String CHANGED = "changed";

	protected boolean newPost = true;
	
	private int mHasNew = 0;

	
	/**
	 * Set only by errorLoadOffline; nothing in this class clears it once set.
	 */
	private boolean isError = false;
	
	public PortionLoader(Context context, Feed feed) {
		mContext = context;
		mFeed = feed;
	}

	// The older loaders (AnounceLoader, TopAnounceLoader) load a category's feed of the older
	// model through dispatchLoading; run starts them.
	protected static final String BESTRUID = ConstantLoader.BESTRUID;
	protected static final String TO_TIMESTAMP = ConstantLoader.TO_TIMESTAMP;
	private ICategoryElement mCategory;
	protected FeedElement mFeedElement;

	public PortionLoader(Context context, ICategoryElement category, FeedElement feed) {
		mContext = context;
		mCategory = category;
		mFeedElement = feed;
	}

	public ICategoryElement getCategory() {
		return mCategory;
	}

	public boolean run(ICategoryElement category, FeedElement feed) {
		return dispatchLoading(category, feed);
	}

	protected boolean dispatchLoading(ICategoryElement category, FeedElement feed) {
		return false;
	}


	public void setNewPost(boolean newPost) {
		this.newPost = newPost;
	}


	public void setIsUpdated(boolean isDataChanged) {
		mIsDataUpdated = isDataChanged;
	}
	
	public boolean isUpdated() {
		return mIsDataUpdated;
	}

	/**
	 *  Позволяет скроллить вверх ленты после ее обновления.
	 */
	public void setScrollToAfterUpdate(boolean scrollToStart, int scrollTo){
		mScrollToStart = scrollToStart;
		mScrollTo = scrollTo;
	}

	public boolean isNeedPreload(){
		return mNeedPreload;
	}

	public void setStopTime(Long stopTime) {
		mStopTime = stopTime;
	}

	public void setNeedPreload(boolean needPreload) {
		mNeedPreload = needPreload;
	}
	
	public void setJustNewAnnounces(boolean isJustNewAnnounces) {
		mIsJustNewAnnounces = isJustNewAnnounces;
	}

	public Long getCurrentStopTime() {
		return mStopTime;
	}


	public boolean isCacheEnabled() {
		return CACHE_ENABLED;
	}

	public void setLoadedIds(Set<String> loadedIds) {
		mLoadedIds = loadedIds;
	}

	/**
	 * Subclasses built from a Feed override this; the base version uses the older category fields,
	 * which the Feed constructor leaves null.
	 */
	public boolean load() {
		return dispatchLoading(mCategory, mFeedElement);
	}
	
	public Feed getFeed(){
		return mFeed;
	}

	protected Context getContext() {
		return mContext;
	}

	protected void errorLoadOffline(){
		isError = true;
	}

	public boolean isOfflineError(){
		return isError;
	}

	/**
	 * Each call overwrites the count rather than adding to it.
	 */
	public void setHasNew(int newCount){
		mHasNew = newCount;
	}
	
	public int hasNew(){
		return mHasNew;
	}
	
	
    /**
     * The key type for ListsCompare: removeAll, retainAll and indexOf match these items through
     * this equals.
     */
    static class ImplPostItem{
		long timeModified;
		long timePublished;
		long position;
		long id;
		/*
		 * Сравнение только по id не учитывает имеют ли элементы одинаковые позиции в списке
		 */
		@Override
		public boolean equals(Object o) {
			return   o instanceof ImplPostItem
					&& id == ((ImplPostItem)o).id;
		}
	}
}
