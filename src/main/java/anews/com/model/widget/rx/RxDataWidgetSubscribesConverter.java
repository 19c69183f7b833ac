/*
 * Flattens category data into widget rows by prepending a top category, adding a title header
 * between categories and collecting each category's top, feed and stream sources.
 */
package anews.com.model.widget.rx;

import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.widget.dto.WidgetSourceItem;
import anews.com.preferences.ProfilePreferences;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;

public class RxDataWidgetSubscribesConverter implements Function<ArrayList<CategoryData>, ArrayList<WidgetSourceItem>> {
    @Override
    public ArrayList<WidgetSourceItem> apply(ArrayList<CategoryData> categoryDatas) throws Exception {

        // Inserts into the caller's list itself, so the input is changed as a side effect.
        categoryDatas.add(0, CategoryData.createTopCategory());
        ArrayList<WidgetSourceItem> data = new ArrayList<>();
        CategoryData previousCategoryData = null;
        Iterator<CategoryData> categories = categoryDatas.iterator();
        String baseRegion = ProfilePreferences.getInstance().getRegion();
        while (categories.hasNext()) {
            CategoryData categoryData = categories.next();

            // A header goes in only when the id differs from the previous category's, so the first
            // category gets no header and adjacent categories with the same id share one: ids top,
            // 5, 5, 7 give headers before the first 5 and before 7.
            if (previousCategoryData != null && previousCategoryData.getId() != categoryData.getId()) {
                String regionTitle = categoryData.getTitle();

                if (!baseRegion.equals(categoryData.getRegion())) {
                    // With base region "ru" and a category "Sport" in region "ua", the header
                    // reads "Sport [ua] ".
                    regionTitle += " [" + categoryData.getRegion() + "] ";
                }

                data.add(new WidgetSourceItem(regionTitle));
            }

            for (final CategorySourceData item : categoryData.getCategorySourceData()) {
                if (item.isTop()) {
                    // Top sources go to index 0, so they sit above every header, in reverse order
                    // of discovery; sources that are none of top, feed or stream are skipped.
                    data.add(0, new WidgetSourceItem(item));
                } else if (item.isFeed()) {
                    data.add(new WidgetSourceItem(item));
                } else if (item.isStream()) {
                    data.add(new WidgetSourceItem(item));
                }
            }
            previousCategoryData = categoryData;
        }

        return data;
    }
}
