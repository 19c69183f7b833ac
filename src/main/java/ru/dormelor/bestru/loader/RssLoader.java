/*
 * Downloads a feed's RSS source and bulk-inserts the parsed posts into the post entity table. It
 * reports the count through hasNew and marks the loader as updated on success.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.springframework.http.ResponseEntity;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.search.RssParser;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class RssLoader extends PortionLoader {

    public RssLoader(Context context, Feed feed) {
        super(context, feed);
    }

    /**
     * Returns true only after a non-empty insert. An empty parse or any exception returns false,
     * with hasNew set to 0 and the offline error flag raised. Offline, it returns false without
     * touching either.
     */
    @Override
    public boolean load() {

        Feed feed = mFeed;
        InternetStatus internetStatus = new InternetStatus(getContext());
        boolean error = true;
        if (internetStatus.isOnline()) {
            try {
                HttpUtil httpUtil = new HttpUtil(getContext());
                String url = feed.getSourceLink();
                ResponseEntity<String> response = httpUtil.getRequest(url);
                // The body is converted to UTF-8 bytes so the parser reads a stream; a null body
                // throws and ends in the generic catch.
                InputStream is = new ByteArrayInputStream(response.getBody().getBytes("UTF-8"));
                RssParser rssParser = new RssParser(getContext());
                // The feed id is passed so the parsed rows belong to this feed.
                List<ContentValues> postElementlist = rssParser.parsePosts(is, feed.getId());
                if (postElementlist.size() == 0) {
                    setHasNew(0);
                    errorLoadOffline();
                    error = false;
                } else {
                    ContentValues[] array = postElementlist.toArray(new ContentValues[postElementlist.size()]);
                    ContentResolver contentResolver = getContext().getContentResolver();
                    // hasNew takes the number of rows the provider reports inserted, which may
                    // differ from the number parsed.
                    int countNew = contentResolver.bulkInsert(DBProvider.CONTENT_URI_POST_ENTITY, array);
                    setHasNew(countNew);
                    setIsUpdated(true);
                }
            } catch (ConnectTimeoutException e1) {
                setHasNew(0);
                errorLoadOffline();
                error = false;
            } catch (IOException e1) {
                setHasNew(0);
                errorLoadOffline();
                error = false;
            } catch (Exception e) {
                e.printStackTrace();
                setHasNew(0);
                errorLoadOffline();
                error = false;
            }
        } else {
            error = false;
        }
        return error;
    }
}
