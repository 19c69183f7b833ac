/*
 * Gson deserializer declared for CategorySourceData; deserialize ignores its arguments and returns
 * null for any JSON input.
 */
package anews.com.model.news.dto;

import anews.com.model.categories.dto.CategorySourceData;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SourceDeserializer implements JsonDeserializer<CategorySourceData> {
    @Override
    public CategorySourceData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return null;
    }

}
