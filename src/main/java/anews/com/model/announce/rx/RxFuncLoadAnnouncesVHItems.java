/*
 * RxJava Function that ignores its input and builds the announce rows from preferences and the
 * database, so it needs the database helper to be set first. Each row's position is the list size
 * at the moment the row is added, so positions run 0, 1, 2 in row order. For example, with top
 * shown, category A at view position 2 with two sources, and B at view position 1 with one source,
 * the rows are top 0, B's source 1, then A's sources 2 and 3.
 */
package anews.com.model.announce.rx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import anews.com.model.DBHelperFactory;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.SourceType;
import anews.com.preferences.ProfilePreferences;
import io.reactivex.functions.Function;

/**
 * Builds the announce rows from the database: the region's top (when shown), then every
 * subscribed source, categories and sources in their view order.
 */
public class RxFuncLoadAnnouncesVHItems implements Function<Object, List<AnnounceVHItem>> {

    @Override
    public List<AnnounceVHItem> apply(Object o) throws Exception {
        List<AnnounceVHItem> items = new ArrayList<>();
        // When top is shown it takes position 0, and every source row shifts down by one.
        if (ProfilePreferences.getInstance().isNeedShowTop()) {
            items.add(new AnnounceVHItem(new CategorySourceData(SourceType.TOP), items.size()));
        }
        LinkedHashMap<CategoryData, List<CategorySourceData>> subscriptions =
                DBHelperFactory.getHelper().getCategoryDataDao().getUserSubscriptions();
        // The map's entries are copied to a list and sorted by the category's view position,
        // ascending; the map's own iteration order does not decide the row order.
        List<Map.Entry<CategoryData, List<CategorySourceData>>> categories = new ArrayList<>(subscriptions.entrySet());
        Collections.sort(categories, new Comparator<Map.Entry<CategoryData, List<CategorySourceData>>>() {
            @Override
            public int compare(Map.Entry<CategoryData, List<CategorySourceData>> a, Map.Entry<CategoryData, List<CategorySourceData>> b) {
                // Integer.compare avoids the overflow that subtracting two positions could cause.
                return Integer.compare(a.getKey().getViewPosition(), b.getKey().getViewPosition());
            }
        });
        for (Map.Entry<CategoryData, List<CategorySourceData>> category : categories) {
            // Sources are copied before sorting by CategorySourceData's natural order, so the
            // lists held in the map are left unchanged.
            List<CategorySourceData> sources = new ArrayList<>(category.getValue());
            Collections.sort(sources);
            for (CategorySourceData source : sources) {
                items.add(new AnnounceVHItem(source, items.size()));
            }
        }
        return items;
    }
}
