/*
 * Reads a JSON object of arrays, such as a key mapped to [1, 5], into a DefaultCategoriesData
 * holding an ordered map from each key to its integer list.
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

public class DefaultCategoriesDeserializer implements JsonDeserializer<DefaultCategoriesData> {

    @Override
    public DefaultCategoriesData deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        LinkedHashMap<String, ArrayList<Integer>> defaultRegionCategories = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // The TypeToken carries the generic element type, so Gson builds an ArrayList of
            // Integer; unlike the categories deserializer, nothing is changed after parsing.
            ArrayList<Integer> categories =
                    context.deserialize(entry.getValue(), new TypeToken<ArrayList<Integer>>() {}.getType());
            // A JSON null value is stored as a null list rather than skipped.
            defaultRegionCategories.put(entry.getKey(),categories);
        }

        return new DefaultCategoriesData(defaultRegionCategories);
    }

}
