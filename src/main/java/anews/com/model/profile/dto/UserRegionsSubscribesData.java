/*
 * Wraps the region map it is given without copying it; getSources returns that same map, so its
 * key order and any later change show through.
 */
package anews.com.model.profile.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Subscribed categories by region code.
 */
public class UserRegionsSubscribesData {
    private final LinkedHashMap<String, ArrayList<UserSourceSubscribesData>> sources;

    public UserRegionsSubscribesData(LinkedHashMap<String, ArrayList<UserSourceSubscribesData>> sources) {
        this.sources = sources;
    }

    public Map<String, ArrayList<UserSourceSubscribesData>> getSources() {
        return sources;
    }
}
