package anews.com.model.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.StreamData;
import anews.com.network.SimpleModel;
import anews.com.utils.AppUtils;
import anews.com.model.news.dto.SourceSyncState;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DatabaseHelper;

/**
 * Moves the user from the older version to this one, off the main thread; the listener hears the
 * end. The older version's Category database is read through its own classes: the enabled
 * categories and, in each, the sources become this version's subscriptions (the switched-off ones
 * stored as unsubscribed), and the favourite posts its bookmarks; then the older file is removed.
 */
public class MigrationInfo extends SimpleModel<Void, Void> {

    public void startMigration() {
        startNewRequest();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DBHelperFactory.getHelper().getCategoryDataDao()
                        .subscribeMigrationCategories(readOldSubscriptions(App.getInstance()), true);
                DBHelperFactory.getHelper().getBookmarksDataDao().addMigrationsBookmarks(readOldFavorites(App.getInstance()));
                return AppUtils.deleteOldDB();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        stopRequest();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }

    /**
     * The older database's enabled server categories (positive ids) with their not hidden server
     * sources (numeric ids), in the older order; a category is subscribed while one of its sources
     * is switched on. The older app's own categories (top, social networks, favorites, shared, rss)
     * have no place here.
     */
    static ArrayList<CategoryData> readOldSubscriptions(Context context) {
        ArrayList<CategoryData> result = new ArrayList<>();
        DatabaseHelper oldHelper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = oldHelper.getReadableDatabase();
            Cursor categoriesCursor = db.query("CategoriesTable", null, "enabled = ? AND categoryId > ?",
                    new String[]{"1", "0"}, null, null, "position");
            List<Category> categories = Category.initCategoriesFromCursor(context, new Category.CategoryBuilderOptions(), categoriesCursor);
            for (Category category : categories) {
                Cursor feedsCursor = db.query("FeedsTable", null, "categoryId = ? AND isHidden = ?",
                        new String[]{String.valueOf(category.getId()), "0"},
                        null, null, "position");
                CategoryData categoryData = new CategoryData();
                categoryData.setId(category.getId());
                categoryData.setTitle(category.getTitle());
                categoryData.setImg(category.getIcon());
                categoryData.setRegion(category.getRegion());
                categoryData.setViewPosition(category.getPosition());
                categoryData.setCategorySourceData(new ArrayList<CategorySourceData>());
                for (Feed feed : Feed.initFeedsFromCursor(feedsCursor)) {
                    if (TextUtils.isDigitsOnly(feed.getId())) {
                        CategorySourceData source = toSource(category.getId(), feed);
                        categoryData.addCategorySource(source);
                        categoryData.setSubscribed(categoryData.isSubscribed() || source.isSubscribed());
                    }
                }
                if (!categoryData.getCategorySourceData().isEmpty()) {
                    result.add(categoryData);
                }
            }
        } finally {
            oldHelper.close();
        }
        return result;
    }

    /**
     * The older database's favourite posts with server (numeric) ids, in the older order (their
     * position rows under favorites_feed), read through the older PostCursor and stored as this
     * version's posts, so that each bookmark has its post row.
     */
    static ArrayList<PostData> readOldFavorites(Context context) {
        ArrayList<PostData> result = new ArrayList<>();
        DatabaseHelper oldHelper = new DatabaseHelper(context);
        try {
            PostCursor cursor = new PostCursor(oldHelper.getReadableDatabase().rawQuery("SELECT * FROM PostsTable"
                    + " INNER JOIN PostPositions ON bestruid = position_post_id WHERE isFavorite = ? AND feedId = ?"
                    + " GROUP BY bestruid ORDER BY position", new String[]{"1", "favorites_feed"}));
            while (cursor.moveToNext()) {
                if (TextUtils.isDigitsOnly(cursor.getId())) {
                    PostData post = PostData.createEmptyPost(Integer.parseInt(cursor.getId()));
                    post.setTitle(cursor.getTitle());
                    post.setSummary(cursor.getAnnounce());
                    post.setContent(cursor.getFullText());
                    post.setLink(cursor.getLink());
                    post.setImg(cursor.getImageUrl());
                    post.setFeedTitle(cursor.getSourceTitle());
                    post.setTimeStamp(cursor.getPublicationDate());
                    DBHelperFactory.getHelper().getPostDataDao().createOrUpdatePost(post);
                    result.add(post);
                }
            }
            cursor.close();
        } finally {
            oldHelper.close();
        }
        return result;
    }

    private static CategorySourceData toSource(int categoryId, Feed feed) {
        SourceSyncState state = feed.getEnabled() == Feed.Enabled.TRUE ? SourceSyncState.SUBSCRIBED : SourceSyncState.UNSUBSCRIBED;
        if (feed.isStream()) {
            StreamData stream = new StreamData();
            stream.setId(Integer.parseInt(feed.getId()));
            stream.setCategoryId(categoryId);
            stream.setTitle(feed.getTitle());
            stream.setImg(feed.getIcon());
            stream.setViewPosition(feed.getPosition());
            stream.setSubscribeState(state);
            return new CategorySourceData(stream);
        }
        FeedData feedData = new FeedData();
        feedData.setId(Integer.parseInt(feed.getId()));
        feedData.setCategoryId(categoryId);
        feedData.setTitle(feed.getTitle());
        feedData.setImg(feed.getIcon());
        feedData.setViewPosition(feed.getPosition());
        feedData.setSubscribeState(state);
        return new CategorySourceData(feedData);
    }
}
