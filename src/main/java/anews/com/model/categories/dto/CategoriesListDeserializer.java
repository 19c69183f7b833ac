/*
 * Turns a JSON object whose values are arrays of categories into a CategoriesListData. Each
 * category is stamped with the key it was listed under as its region.
 */
package anews.com.model.categories.dto;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CategoriesListDeserializer implements JsonDeserializer<CategoriesListData> {

    @Override
    public CategoriesListData deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        LinkedHashMap<String, ArrayList<CategoryData>> categoryData = new LinkedHashMap<>();
        // Entries are visited in the JSON object's order and put into a LinkedHashMap, so the
        // result keeps that key order.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // The anonymous TypeToken keeps the generic element type, so the context builds
            // CategoryData objects rather than raw maps.
            ArrayList<CategoryData> categoryList =
                    context.deserialize(entry.getValue(), new TypeToken<ArrayList<CategoryData>>() {}.getType());
            // Region comes from the enclosing key and overwrites any value Gson read, e.g. key
            // "en" gives every category in that array region "en".
            for(CategoryData category : categoryList){
                category.setRegion(entry.getKey());
            }
            categoryData.put(entry.getKey(),categoryList);
        }

        return new CategoriesListData(categoryData);
    }

}
