package ru.dormelor.bestru.loader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.ui.adapter.items.FeedItem;
import ru.dormelor.bestru.ui.adapter.items.ListItem;
import ru.dormelor.bestru.ui.adapter.items.TitleItem;

/**
 * Builds the rows of the announces list from the database: for each enabled category (the top
 * first) its title ("<id>_category") and one pager per feed ("<feedId>_feed"). A feed already in
 * the previous rows keeps its item (and so its pager state). The bundle is handed back with the
 * result; isNeedNotify tells whether the rows differ from the previous ones.
 */
public class CategoriesListForPagerLoader extends AsyncTaskLoader<Map<String, ListItem>> {

    private final FragmentActivity mActivity;
    private final Map<String, ListItem> mPrevious;
    private final Bundle mBundle;
    private boolean mNeedNotify;

    public CategoriesListForPagerLoader(FragmentActivity activity, Map<String, ListItem> previous, Bundle bundle) {
        super(activity);
        mActivity = activity;
        mPrevious = previous;
        mBundle = bundle;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Map<String, ListItem> loadInBackground() {
        Category.CategoryBuilderOptions options = new Category.CategoryBuilderOptions();
        options.withTop(true).justEnabled(true).withFeeds(true);
        List<Category> categories = Category.getCategories(getContext(), options);

        Map<String, ListItem> items = new LinkedHashMap<String, ListItem>();
        for (Category category : categories) {
            items.put(category.getId() + "_category", new TitleItem(category));
            for (Feed feed : category.getFeedsList()) {
                String key = feed.getId() + "_feed";
                ListItem previous = mPrevious != null ? mPrevious.get(key) : null;
                items.put(key, previous instanceof FeedItem ? previous : new FeedItem(mActivity, category, feed));
            }
        }
        mNeedNotify = mPrevious == null
                || !new ArrayList<String>(mPrevious.keySet()).equals(new ArrayList<String>(items.keySet()));
        return items;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public boolean isNeedNotify() {
        return mNeedNotify;
    }
}
