/*
 * Turns the authorized user's tweets, fetched through TwitterManager, into post rows for this feed
 * and bulk-inserts them through the ContentResolver. load() converts each status into a
 * PostBuilder row with category -2, HTML-linked full text, a status link and the first media
 * image, then passes the insert count to setHasNew.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.social.twitter.TwitterManager;

import twitter4j.MediaEntity;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.URLEntity;

public class TwitterLoader  extends PortionLoader{
    private static final String TAG = TwitterLoader.class.getSimpleName();


    public TwitterLoader(final Context context, final Feed feed) {
        super(context, feed);
    }



    /**
     * Returns true once at least one tweet is converted. Without twitter auth, or when getTweets
     * returns null, nothing is written and false is returned.
     */
    @Override
    public boolean load() {
        final TwitterManager managerTwitter = new TwitterManager();
        final User user = User.getInstance(getContext());


        boolean retValue = false;

        final Feed feed = mFeed;
        if (user.isAuth("twitter")) {
            final ResponseList<twitter4j.Status> list = managerTwitter.getTweets(getContext());
            final List<ContentValues> tweets = new ArrayList<ContentValues>();
            if(list!=null){
            for (int i=0;i<list.size();i++) {
                final twitter4j.Status news = list.get(i);

                final MediaEntity[] mediaEnts = news.getMediaEntities();
                final URLEntity[] urlsEnts = news.getURLEntities();

                final String postId = String.valueOf(news.getId());
                String fullText = news.getText();
                // Converts creation time from milliseconds to whole seconds by integer division:
                // 5,999 ms becomes 5.
                final Long publicationDate = news.getCreatedAt().getTime()
                        / 1000L;

                final String authorName = news.getUser().getName();
                final String avatar = news.getUser().getProfileImageURL();
                final String announce =  news.getText();

                final String sourceId = String.valueOf(news
                        .getUser().getId());


                // Collects media URLs, but only the first one becomes the row's image; with none,
                // the image is an empty string.
                final ArrayList<String> imglist = new ArrayList<String>();
                if (mediaEnts != null) {
                    for (MediaEntity uent : mediaEnts) {
                        imglist.add(uent.getMediaURL());
                    }
                }
                int urlsLength;
                // Each URL entity's text is replaced everywhere in fullText by an anchor that
                // points to the same text. The title and announce keep the plain tweet text.
                if (urlsEnts != null&&(urlsLength = urlsEnts.length)>0) {

                    for (int j = 0; j < urlsLength; j++) {
                        final StringBuilder urlSb = new StringBuilder();
                        final URLEntity urlEntity = urlsEnts[j];
                        urlSb.append("<a href=\"");
                        urlSb.append(urlEntity.getURL());
                        urlSb.append("\">");
                        urlSb.append(urlEntity.getURL());
                        urlSb.append("</a>");
                        fullText = fullText.replace(urlEntity
                                .getURL(), urlSb.toString());
                    }
                }

                // The status link is built from the numeric user id and the tweet id.
                StringBuilder sbLink = new StringBuilder();
                sbLink.append("https://twitter.com/");
                sbLink.append(sourceId);
                sbLink.append("/status/");
                sbLink.append(postId);
                final String link = sbLink.toString();

                final boolean liked = false;

                // Tweets are stored as fixed entries: position 0, not liked, no likes, no liking
                // or commenting, unread, not new, category -2.
                PostBuilder newsElement = new PostBuilder();
                newsElement.setId(postId)
                        .setTitle(announce)
                        .setAnnounce(announce)
                        .setFullText(fullText)
                        .setLink(link)
                        .setSourceIcon(avatar)
                        .setSourceTitle(authorName)
                        .setSourceId(String.valueOf(sourceId))
                        .setImageUrl(
                                        imglist.size() > 0 ? imglist.get(0)
                                        : "")
                        .setPublicationDate(publicationDate)
                        .setFeedId(feed.getId())
                        .setLinkName("twitter link")
                        .setPosition(0)
                        .setLiked(liked)
                        .setLikesCount(0)
                        .setCanLike(false)
                        .setCanPostComment(false)
                        .setReaded(false)
                        .setCategoryId(-2)
                        .setNew(false);


                tweets.add(newsElement.getContentValues());
                retValue = true;

            }
            }

            // setHasNew and setIsUpdated(true) run only after a non-empty insert.
            if (tweets.size() > 0) {
                int countNew = getContext().getContentResolver().bulkInsert(
                        DBProvider.CONTENT_URI_POST_ENTITY,
                        tweets.toArray(new ContentValues[tweets.size()]));
                setHasNew(countNew);
                setIsUpdated(true);
            }
        }

        return retValue;
    }


}
