/*
 * Maps each key from the default-categories JSON to its list of integer category ids, keeping the
 * key order in which the deserializer inserted them.
 */
package anews.com.model.categories.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DefaultCategoriesData {
    public LinkedHashMap<String, ArrayList<Integer>> getDefaultCategoryData() {
        return defaultCategoryData;
    }

    public DefaultCategoriesData(LinkedHashMap<String, ArrayList<Integer>> defaultCategoryData) {
        this.defaultCategoryData = defaultCategoryData;
    }

    private LinkedHashMap<String, ArrayList<Integer>> defaultCategoryData;
}
