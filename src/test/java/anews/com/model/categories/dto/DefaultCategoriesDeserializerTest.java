/*
 * Checks that DefaultCategoriesDeserializer turns a JSON object of region keys into a map of
 * category id lists, keeping key order and nulls.
 */
package anews.com.model.categories.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DefaultCategoriesDeserializerTest {

    @Test
    public void regionsKeepTheirOrderAndANullListStaysNull() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DefaultCategoriesData.class, new DefaultCategoriesDeserializer())
                .create();
        DefaultCategoriesData data = gson.fromJson("{\"ua\":[3,1],\"ru\":[2],\"by\":null}", DefaultCategoriesData.class);

        // The key order must follow the JSON, ua then ru then by, so the map has to keep insertion
        // order.
        assertEquals(Arrays.asList("ua", "ru", "by"), new ArrayList<>(data.getDefaultCategoryData().keySet()));
        assertEquals(Arrays.asList(3, 1), data.getDefaultCategoryData().get("ua"));
        // A JSON null stays null rather than becoming an empty list.
        assertNull(data.getDefaultCategoryData().get("by"));
    }
}
