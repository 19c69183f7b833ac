/*
 * Builds one post row as a ContentValues map keyed by column names, with chainable setters and
 * getters reading the same map back. The constructor stamps loadDate with the current time.
 * initFromJSONObj fills the map from a post JSON object and its nested "feed" object.
 * getContentValues hands out the live map, so later setter calls still change what the caller
 * holds.
 */
package ru.dormelor.bestru.data;

import android.content.ContentValues;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBuilder {

    /**
     * Only storage for every property. Some generic columns carry specific data: datatext0 holds
     * the etag, datatext1 the image alt text, dataint0 the modified date.
     */
    private ContentValues mContentValues;

    private String imgAlt;

    public PostBuilder() {
        mContentValues = new ContentValues();
        // Stamping here gives getLoadDate a value even when no setter touched it.
        setLoadDate(System.currentTimeMillis());
    }

    public ContentValues getContentValues() {
        return mContentValues;
    }

    public String getId() {
        return mContentValues.getAsString("bestruid");
    }

    public PostBuilder setNew(boolean isNew) {
        mContentValues.put("support_table_is_new", isNew);
        return this;
    }

    /**
     * Unboxes the stored Boolean, so setNew must have been called first; an absent key has no
     * default here.
     */
    public boolean isNew() {
        return mContentValues.getAsBoolean("support_table_is_new");
    }

    public PostBuilder setId(String id) {
        mContentValues.put("bestruid", id);
        return this;
    }

    public PostBuilder setEtag(String etag) {
        mContentValues.put("datatext0", etag);
        return this;
    }

    public String getEtag() {
        return mContentValues.getAsString("datatext0");
    }

    public String getLink() {
        return mContentValues.getAsString("link");
    }

    public PostBuilder setLink(String link) {
        mContentValues.put("link", link);
        return this;
    }

    public String getTitle() {
        return mContentValues.getAsString("title");
    }

    public PostBuilder setTitle(String title) {
        // Html.fromHtml turns markup into plain text before storing, e.g. "A &amp; <b>B</b>" is
        // stored as "A & B".
        final String htmlTitle = Html.fromHtml(title).toString();
        mContentValues.put("title", htmlTitle);
        return this;
    }

    public String getFullText() {
        return mContentValues.getAsString("html");
    }

    public PostBuilder setFullText(String fullText) {
        mContentValues.put("html", fullText);
        return this;
    }

    /**
     * Returns the boxed value, which is null when no publication date was set.
     */
    public Long getPublicationDate() {
        return mContentValues.getAsLong("published");
    }

    public PostBuilder setPublicationDate(long pubDate) {
        mContentValues.put("published", pubDate);
        return this;
    }

    public Long getModifiedDate() {
        return mContentValues.getAsLong("dataint0");
    }

    public PostBuilder setModifiedDate(long pubDate) {
        mContentValues.put("dataint0", pubDate);
        return this;
    }

    public String getImageUrl() {
        return mContentValues.getAsString("img");
    }

    public PostBuilder setImageUrl(String imageUrl) {
        mContentValues.put("img", imageUrl);
        return this;
    }

    public String getSourceId() {
        return mContentValues.getAsString("vk_source_id");
    }

    public PostBuilder setSourceId(String sourceId) {
        mContentValues.put("vk_source_id", sourceId);
        return this;
    }

    public String getSourceTitle() {
        return mContentValues.getAsString("sourceTitle");
    }

    public PostBuilder setSourceTitle(String sourceTitle) {
        mContentValues.put("sourceTitle", sourceTitle);
        return this;
    }

    public String getSourceIcon() {
        return mContentValues.getAsString("sourceIcon");
    }

    public PostBuilder setSourceIcon(String sourceIcon) {
        mContentValues.put("sourceIcon", sourceIcon);
        return this;
    }

    public String getAnnounce() {
        return mContentValues.getAsString("announce");
    }

    public PostBuilder setAnnounce(String announce) {
        // Stored as plain text, so getAnnounce, and the content fallback in initFromJSONObj, never
        // see the original HTML.
        String htmlAnnounce = Html.fromHtml(announce).toString();
        mContentValues.put("announce", htmlAnnounce);
        return this;
    }

    /**
     * Unboxes the stored Long, so setPosition must have run first.
     */
    public long getPosition() {
        return mContentValues.getAsLong("position");
    }

    public PostBuilder setPosition(long position) {
        mContentValues.put("position", position);
        return this;
    }

    /**
     * Unboxes with no default; setCanLike must have run.
     */
    public boolean isCanLike() {
        return mContentValues.getAsBoolean("can_like");
    }

    public PostBuilder setCanLike(boolean canLike) {
        mContentValues.put("can_like", canLike);
        return this;
    }

    /**
     * Defaults to false when the key was never set, unlike the other Boolean getters.
     */
    public boolean isLiked() {
        return mContentValues.containsKey("liked") ? mContentValues.getAsBoolean("liked") : false;
    }

    public PostBuilder setLiked(boolean liked) {
        mContentValues.put("liked", liked);
        return this;
    }

    /**
     * Defaults to 0 when no count was stored.
     */
    public int getLikesCount() {
        return mContentValues.getAsInteger("likes_count") == null ? 0
                : mContentValues.getAsInteger("likes_count");
    }

    public PostBuilder setLikesCount(int count) {
        mContentValues.put("likes_count", count);
        return this;
    }

    public PostBuilder setImgAlt(String imgAlt) {
        mContentValues.put("datatext1", imgAlt);
        return this;
    }

    public String getImgAlt() {
        return mContentValues.getAsString("datatext1");
    }

    public boolean isCanPostComment() {
        // Unboxes with no default; setCanPostComment must have run.
        return mContentValues.getAsBoolean("can_post_comment");
    }

    public PostBuilder setCanPostComment(boolean canComment) {
        mContentValues.put("can_post_comment", canComment);
        return this;
    }

    public boolean isReaded() {
        // Unboxes with no default; setReaded must have run.
        return mContentValues.getAsBoolean("reading");
    }

    public PostBuilder setReaded(boolean readed) {
        mContentValues.put("reading", readed);
        return this;
    }

    public String getLinkName() {
        return mContentValues.getAsString("linkName");
    }

    public PostBuilder setLinkName(String link) {
        mContentValues.put("linkName", link);
        return this;
    }

    public String getCategoryId() {
        // The id is stored as an int but read back as text, e.g. 7 becomes "7".
        return mContentValues.getAsString("categoryId");
    }

    public PostBuilder setCategoryId(int categoryId) {
        mContentValues.put("categoryId", categoryId);
        return this;
    }

    public String getfeedId() {
        return mContentValues.getAsString("feedId");
    }

    public PostBuilder setFeedId(String feedId) {
        mContentValues.put("feedId", feedId);
        return this;
    }


    public long getLoadDate() {
        return mContentValues.getAsLong("loadDate");
    }

    public PostBuilder setLoadDate(long loadDate) {
        mContentValues.put("loadDate", loadDate);
        return this;
    }

    /**
     * Top-level fields are optional: a missing key gives "" or 0. The nested "feed" object and its
     * id, img and title are required and throw JSONException, by which point the earlier fields
     * are already written. The post is always marked as not new.
     */
    public void initFromJSONObj(JSONObject cur) throws JSONException {
            setTitle(cur.optString("title"));
            setImgAlt(cur.optString("img_alt"));
            setId(cur.optString("id"));
            setPublicationDate(cur.optLong("ts"));
            setModifiedDate(cur.optLong("modified"));
            setAnnounce(cur.optString("summary"));
            String linkLink = cur.optString("mobile_link");
            // The mobile link wins; the plain link is used only when the mobile one is empty or
            // absent.
            if (TextUtils.isEmpty(linkLink))
                linkLink = cur.optString("link");
            setLink(linkLink);
            setImageUrl(cur.optString("img"));
            String content = cur.optString("content");
            // This fallback relies on setAnnounce having run above, so the full text becomes the
            // plain-text summary.
            if (TextUtils.isEmpty(content)) {
                content = getAnnounce();
            }
            setFullText(content);
            JSONObject feed = cur.getJSONObject("feed");
            setSourceId(feed.getString("id"));
            setSourceIcon(feed.getString("img"));
            setSourceTitle(feed.getString("title"));
            setNew(false);
    }

}
