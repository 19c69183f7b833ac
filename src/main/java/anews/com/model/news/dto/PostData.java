/*
 * Holds one news post as an ORMLite row in post_data and as a Gson-parsed object. It builds posts
 * from three kinds of input: parallel column and value arrays, a short announces cursor, and a
 * full cursor. The feed-related getters prefer an attached FeedData over the flat feedId and
 * feedTitle columns, so a post can carry either form. Image URLs are assembled from img behind a
 * fixed media prefix, and the sized variants return null when img is empty. The like count and the
 * attached feed are held only in memory.
 */
package anews.com.model.news.dto;

import android.database.Cursor;
import android.text.TextUtils;

import anews.com.utils.AppUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "post_data")
public class PostData extends BaseDaoEnabled implements Serializable {

    public static final String DB_COLUMN_POST_ID = "id";
    public static final String DB_COLUMN_POST_IMG = "img";
    public static final String DB_COLUMN_POST_IMG_ALT = "img_alt";
    public static final String DB_COLUMN_POST_TITLE = "title";
    public static final String DB_COLUMN_POST_REGION = "region";
    public static final String DB_COLUMN_POST_MODIFIED = "modified";
    public static final String DB_COLUMN_POST_SUMMARY = "summary";
    public static final String DB_COLUMN_POST_CONTENT = "content";
    public static final String DB_COLUMN_POST_MOBILE_LINK = "mobile_link";
    public static final String DB_COLUMN_POST_READABILITY_HTML = "readability_html";
    public static final String DB_COLUMN_POST_FEED_TITLE = "feed_title";
    public static final String DB_COLUMN_POST_FEED_ID = "feed_id";
    public static final String DB_COLUMN_POST_IS_LIKED = "is_liked";
    public static final String DB_COLUMN_POST_IS_READ = "is_read";
    public static final String DB_COLUMN_POST_TIME_STAMP = "time_stamp";
    public static final String DB_COLUMN_POST_LINK = "link";

    private static final long serialVersionUID = -1096480833154040994L;

    /**
     * A boxed Integer, so a post made with the no-arg constructor has a null id until one is set.
     */
    @DatabaseField(id = true, unique = true, columnName = DB_COLUMN_POST_ID)
    private Integer id;

    @DatabaseField(columnName = DB_COLUMN_POST_IMG_ALT)
    @SerializedName("img_alt")
    private String imgAlt;

    /**
     * Gson reads this from the JSON key ts.
     */
    @DatabaseField(columnName = DB_COLUMN_POST_TIME_STAMP)
    @SerializedName("ts")
    private Long timeStamp;

    @DatabaseField(columnName = DB_COLUMN_POST_LINK)
    private String link;
    
    @DatabaseField(columnName = DB_COLUMN_POST_IMG)
    private String img;

    @DatabaseField(columnName = DB_COLUMN_POST_TITLE)
    private String title;

    @DatabaseField(columnName = DB_COLUMN_POST_REGION)
    private String region;

    @DatabaseField(columnName = DB_COLUMN_POST_MODIFIED)
    private Long modified;

    @DatabaseField(columnName = DB_COLUMN_POST_SUMMARY)
    private String summary;

    @DatabaseField(columnName = DB_COLUMN_POST_CONTENT)
    private String content;

    @DatabaseField(columnName = DB_COLUMN_POST_MOBILE_LINK)
    @SerializedName("mobile_link")
    private String mobileLink;

    @DatabaseField(columnName = DB_COLUMN_POST_READABILITY_HTML)
    private String readabilityHtml;

    @DatabaseField(columnName = DB_COLUMN_POST_IS_LIKED)
    private boolean isLiked;

    @DatabaseField(columnName = DB_COLUMN_POST_FEED_TITLE)
    private String feedTitle;

    @DatabaseField(columnName = DB_COLUMN_POST_FEED_ID)
    private int feedId;

    @DatabaseField(columnName = DB_COLUMN_POST_IS_READ)
    private boolean isRead;

    private FeedData feed;

    private int likeCount;

    public PostData(){}

    public PostData(int id) {
        this.id = id;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public FeedData getFeed() {
        return feed;
    }

    /**
     * Null is ignored, so once a feed is attached it cannot be cleared through this setter.
     */
    public void setFeed(FeedData feed) {
        if (feed != null) {
            this.feed = feed;
        }
    }

    public String getImgAlt() {
        return imgAlt;
    }

    public void setImgAlt(String imgAlt) {
        this.imgAlt = imgAlt;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Unboxes id, so id must be set first; a null id throws NullPointerException here.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getModified() {
        return modified;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMobileLink() {
        return mobileLink;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    public String getReadabilityHtml() {
        return readabilityHtml;
    }

    public void setReadabilityHtml(String readabilityHtml) {
        this.readabilityHtml = readabilityHtml;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public String getImageUrlOriginal() {
        return "https://img.portal.example/media/" + getImg();
    }
    
    /**
     * Asks for equal width and height; for example, 100 appends &w=100&h=100.
     */
    public String getImageUrlSquare(final int imageSize) {
        return getImageUrl(imageSize, imageSize);
    }

    /**
     * Takes height before width, the reverse of getImageUrl, and leaves out any dimension that is
     * zero or negative. For example, height 0 and width 300 append only &w=300. Returns null when
     * img is null or empty.
     */
    public String getTestImageUrl(final int height, final int width) {
        if (TextUtils.isEmpty(getImg())) return null;

        StringBuilder sb = new StringBuilder("https://img.portal.example/?url=https://img.portal.example/media/");

        sb.append(getImg());

        if (width > 0) {
            sb.append("&w=");
            sb.append(width);
        }

        if (height > 0) {
            sb.append("&h=");
            sb.append(height);
        }

        return sb.toString();
    }
    
    /**
     * Always appends both dimensions, even zero or negative ones. For example, img a.jpg with
     * width 300 and height 200 gives the media prefix, then a.jpg, then &w=300&h=200. Returns null
     * when img is null or empty.
     */
    public String getImageUrl(final int imageWidth, final int imageHeight) {
        if (TextUtils.isEmpty(getImg())) return null;

        StringBuilder sb = new StringBuilder("https://img.portal.example/?url=https://img.portal.example/media/");
        sb.append(getImg());
        sb.append("&w=");
        sb.append(imageWidth);
        sb.append("&h=");
        sb.append(imageHeight);

        return sb.toString();
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    /**
     * Prefers the stored feedTitle when it is non-empty, then the attached feed's title. Otherwise
     * it returns the stored value as is, which may be null or empty.
     */
    public String getFeedTitle() {
        if (!TextUtils.isEmpty(this.feedTitle)) return feedTitle;

        if (getFeed() != null) {
            return getFeed().getTitle();
        }
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    /**
     * An attached feed's id overrides the stored feedId column; the stored value is used only when
     * no feed is attached.
     */
    public int getFeedId() {
        if (getFeed() != null) {
            return getFeed().getId();
        }
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    /**
     * Gives the same result as getFeedId in every case, since both consult the attached feed
     * first.
     */
    public int getSourceId() {
        if (getFeed() != null) {
            return getFeed().getId();
        }

        return getFeedId();
    }


    /**
     * Pairs cols[i] with vals[i] in a map, so vals must be at least as long as cols, and a
     * repeated column name keeps its last value. The id, time_stamp, modified and feed_id columns
     * are parsed as numbers and throw NumberFormatException when absent or not numeric; absent
     * text columns become null. For example, cols id, feed_id, time_stamp, modified with vals 7,
     * 3, 100, 100 give post 7 in feed 3 with a null title and both flags false.
     */
    public static PostData createPost(String[] cols, String[] vals) {
        PostData data = new PostData();
        Map<String, String> map = new HashMap<>();

        for (int i = 0; i < cols.length; i++) {
            map.put(cols[i], vals[i]);
        }

        data.setId(Integer.valueOf(map.get(DB_COLUMN_POST_ID)));
        data.setImgAlt(map.get(DB_COLUMN_POST_IMG_ALT));
        data.setTimeStamp(Long.valueOf(map.get(DB_COLUMN_POST_TIME_STAMP)));
        data.setLink(map.get(DB_COLUMN_POST_LINK));
        data.setImg(map.get(DB_COLUMN_POST_IMG));
        data.setTitle(map.get(DB_COLUMN_POST_TITLE));
        data.setRegion(map.get(DB_COLUMN_POST_REGION));
        data.setModified(Long.valueOf(map.get(DB_COLUMN_POST_MODIFIED)));
        data.setSummary(map.get(DB_COLUMN_POST_SUMMARY));
        data.setContent(map.get(DB_COLUMN_POST_CONTENT));
        data.setMobileLink(map.get(DB_COLUMN_POST_MOBILE_LINK));
        data.setReadabilityHtml(map.get(DB_COLUMN_POST_READABILITY_HTML));
        data.setFeedTitle(map.get(DB_COLUMN_POST_FEED_TITLE));
        data.setFeedId(Integer.valueOf(map.get(DB_COLUMN_POST_FEED_ID)));
        // Flags are true for "1" or the text "true", case-insensitive, matching the cursor paths.
        data.setLiked("1".equals(map.get(DB_COLUMN_POST_IS_LIKED)) || Boolean.valueOf(map.get(DB_COLUMN_POST_IS_LIKED)));
        data.setRead("1".equals(map.get(DB_COLUMN_POST_IS_READ)) || Boolean.valueOf(map.get(DB_COLUMN_POST_IS_READ)));

        return data;
    }

    /**
     * Reads only the columns an announce needs from the cursor's current row; link, content, feed
     * id, liked and the other fields stay at their defaults. Each listed column must exist in the
     * cursor, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static PostData createPostFromAnnouncesCursor(Cursor cursor) {

        PostData data = new PostData();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_ID));
        data.setId(id);

        data.setImg(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_IMG)));
        data.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_TITLE)));
        // The read flag is stored as an integer column and passed through AppUtils.getBoolean
        // before being set.
        data.setRead(AppUtils.getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_IS_READ))));
        data.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_TIME_STAMP)));
        data.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_SUMMARY)));
        data.setFeedTitle(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_FEED_TITLE)));

        return data;
    }

    /**
     * Reads every persisted column from the cursor's current row without moving the cursor; a
     * missing column makes getColumnIndexOrThrow throw IllegalArgumentException. The feed and
     * likeCount fields are not read and stay at their defaults.
     */
    public static PostData createFullPostFromCursor(Cursor cursor) {
        PostData data = new PostData();

        int id = cursor.getInt(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_ID));
        data.setId(id);

        data.setImgAlt(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_IMG_ALT)));
        data.setImg(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_IMG)));
        data.setLink(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_LINK)));
        data.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_TITLE)));
        data.setRegion(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_REGION)));
        data.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_SUMMARY)));
        data.setContent(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_CONTENT)));
        data.setMobileLink(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_MOBILE_LINK)));
        data.setReadabilityHtml(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_READABILITY_HTML)));
        data.setFeedTitle(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_FEED_TITLE)));
        data.setFeedId(cursor.getInt(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_FEED_ID)));
        data.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_TIME_STAMP)));
        data.setModified(cursor.getLong(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_MODIFIED)));
        data.setLiked(AppUtils.getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_IS_LIKED))));
        data.setRead(AppUtils.getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(DB_COLUMN_POST_IS_READ))));

        return data;
    }

    /**
     * Placeholder with only the id set; every other field is null, false or 0.
     */
    public static PostData createEmptyPost(final int postId) {
        PostData data = new PostData();
        data.setId(postId);
        return data;
    }

    /**
     * Builds a link without a scheme from the post id; for example, id 42 gives a link ending in
     * /p/42.
     */
    public String getLinkForTack() {
        return "portal.example/p/" + getId();
    }
}
