/*
 * Provides an empty syncPostsByList method and SourceData, a plain holder for a source's id, topic
 * id, name and thumbnail.
 */
package ru.dormelor.bestru.net;

import android.content.Context;

public class Load {
    private static final String TAG = Load.class.toString();

    public void syncPostsByList(Context context, String[] ids, long[] timePublished) {
    }

    public static class SourceData {
        public String id;
        public int topicsId;
        public String name;
        public String thumbnail;
    }
}
