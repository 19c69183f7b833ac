/*
 * Holds one post as read from JSON. There are no setters or constructor arguments, so the fields
 * are filled from outside this class's code. The getters expose the fields, and getFullText falls
 * back to the summary.
 */
package ru.dormelor.bestru.loader.model;

import android.text.TextUtils;

public class PostJsonModel {

    private String id;
    private String title;
    private String image;
    private Source source;
    private Long timestamp;
    private String summary;
    private String content;
    private String link;


    public String getId() {
        return id;
    }

    public String getBestRuId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return image;
    }

    public Source getSource() {
        return source;
    }

    public String getSourceIcon() {
        return null;
    }

    public String getFeedKey() {
        // Throws NullPointerException when source is absent, because the getSource() result is
        // dereferenced without a check.
        return getSource().getId();
    }

    public Long getPublished() {
        return timestamp;
    }

    public String getAnnounce() {
        return summary;
    }

    public String getLink() {
        return link;
    }

    public String getFullText() {
        // Returns content unless TextUtils.isEmpty reports it null or empty; in that case it
        // returns summary, which may itself be null.
        return TextUtils.isEmpty(content) ? summary : content;
    }

    public class Source {
        private String id;

        public String getId() {
            // String.valueOf turns a null id into the text "null" rather than returning null.
            return String.valueOf(id);
        }

    }
}
