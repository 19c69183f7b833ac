/*
 * Looks up RSS feeds by sending the filter string to the Google feed-find AJAX service and handing
 * the JSON reply to RssParser. It returns null when the device is offline or when the request or
 * the JSON parsing fails, and otherwise whatever RssParser.parse returns. Searches from all
 * instances are serialized on one shared static HttpUtil.
 */
package ru.dormelor.bestru.search;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class RssSearchLoader extends AbstractSearchLoader {

    private static HttpUtil mHttpUtil;

    public RssSearchLoader(Context context, String filterStr) {
        super(context, filterStr);

        // The static HttpUtil is created once, by the first constructor that finds it null, and
        // then serves only as the lock object in search.
        if (mHttpUtil == null) {
            synchronized (RssSearchLoader.class) {
                mHttpUtil = new HttpUtil(getContext());
            }
        }
    }

    @Override
    protected List<Feed> search(String filterStr) throws UnsupportedEncodingException {
        InternetStatus internetStatus = new InternetStatus(getContext());
        if (internetStatus.isOnline()) {
            // Each request uses a fresh HttpUtil, while the shared one only ensures that one
            // search runs at a time.
            synchronized (mHttpUtil) {
                StringBuilder url = new StringBuilder(1024);
                HttpUtil httpUtil = new HttpUtil(getContext());
                // The filter string is appended to the query as given.
                url.append("https://ajax.googleapis.com/ajax/services/feed/find?v=1.0&").append("q=").append(filterStr);
                try {
                    String response = (String) httpUtil.getRequest(url.toString()).getBody();
                    JSONObject jsonObj = new JSONObject(response);
                    List<Feed> list = new RssParser(getContext()).parse(jsonObj);
                    System.gc();
                    return list;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RestClientException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
