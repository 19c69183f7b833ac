/*
 * Server-side source search for the search loader base class. search checks connectivity, sends
 * the filter text URL-encoded as the q parameter, and parses the JSON reply into Feed objects with
 * AnewsSearchParser. Being offline, getting an invalid status or hitting any exception all yield
 * null, so callers must treat null apart from an empty list.
 */
package ru.dormelor.bestru.loader;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.search.AbstractSearchLoader;
import ru.dormelor.bestru.search.AnewsSearchParser;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.http.HttpUtil;

/**
 * Searches the app's sources (feeds and streams) by text on the server.
 */
public class AnewsSearchLoader extends AbstractSearchLoader {

    private static final String URL_SEARCH_SOURCES = "http://www.portal.example/api/v2/sources/search/?q=";

    public AnewsSearchLoader(Context context, String filterStr) {
        super(context, filterStr);
    }

    /**
     * The found sources, or null when offline or on an error.
     */
    @Override
    protected List<Feed> search(String filterStr) throws UnsupportedEncodingException {
        if (!new InternetStatus(getContext()).isOnline()) {
            return null;
        }
        try {
            // UTF-8 encoding keeps spaces and Cyrillic text intact in the query: "new york" goes
            // out as "new+york".
            ResponseEntity<String> response = new HttpUtil(getContext())
                    .getRequest(URL_SEARCH_SOURCES + URLEncoder.encode(filterStr, "UTF-8"));
            if (HttpUtil.isValidStatusCode(response)) {
                return new AnewsSearchParser(getContext()).parse(new JSONObject(response.getBody()));
            }
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }
}
