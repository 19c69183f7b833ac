/*
 * Gson deserializer that walks the object's entries in turn. Each value is deserialized through
 * the context as a list of UserSourceSubscribesData and stored under its region key.
 */
package anews.com.model.profile.dto;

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

/**
 * Turns a JSON object keyed by region into per-region subscription lists, in document order.
 */
public class UserRegionsSubscribesDeserializer implements JsonDeserializer<UserRegionsSubscribesData> {

    @Override
    public UserRegionsSubscribesData deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // Input that is not a JSON object makes getAsJsonObject throw IllegalStateException.
        final JsonObject jsonObject = json.getAsJsonObject();
        // LinkedHashMap keeps the keys in the order the JSON gives them: {"x":[…],"y":[…]} yields
        // x, then y.
        LinkedHashMap<String, ArrayList<UserSourceSubscribesData>> sources = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            ArrayList<UserSourceSubscribesData> list =
                    context.deserialize(entry.getValue(), new TypeToken<ArrayList<UserSourceSubscribesData>>() {}.getType());
            sources.put(entry.getKey(), list);
        }
        return new UserRegionsSubscribesData(sources);
    }
}
