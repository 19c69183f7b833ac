/*
 * Holds category lists grouped by a string key, as built by CategoriesListDeserializer, which uses
 * each JSON object key both as the map key and as the region of that key's categories.
 */
package anews.com.model.categories.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CategoriesListData {

    public CategoriesListData(LinkedHashMap<String, ArrayList<CategoryData>> categoryData) {
        this.categoryData = categoryData;
    }

    public LinkedHashMap<String, ArrayList<CategoryData>> getCategoryData() {
        return categoryData;
    }

    public void setCategoryData(LinkedHashMap<String, ArrayList<CategoryData>> categoryData) {
        this.categoryData = categoryData;
    }

    /**
     * Insertion-ordered map, so iteration follows the order in which the deserializer put the
     * keys.
     */
    private LinkedHashMap<String, ArrayList<CategoryData>> categoryData;

}
