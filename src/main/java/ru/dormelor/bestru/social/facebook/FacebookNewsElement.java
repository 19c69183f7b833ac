/*
 * Serializable, immutable record of one Facebook news item. It holds the item's text, publication
 * date, sender, like count, the user-likes flag and the friend the item belongs to.
 */
package ru.dormelor.bestru.social.facebook;

import java.io.Serializable;

import ru.dormelor.bestru.social.FacebookFriendElement;

public class FacebookNewsElement implements Serializable {
    private static final long serialVersionUID = -1266238074281645888L;

    public static final String KEY_FULLTEXT = "full-text";
    public static final String KEY_PUBLICATION_DATE = "pubDate";
    public static final String KEY_LINK = "link";
    public static final String KEY_TITLE = "title";

    /**
     * The publication date is kept as the string it was given; no parsing or date type is applied.
     */
    public final String publicationDate;
    public final String fullText;
    public final String title;
    public final String message;
    public final String from;
    public final String id;
    public final int likeCount;
    public final boolean userLikes;
    /**
     * Serializing this element also serializes friend, so a non-null friend must itself be
     * Serializable or writeObject fails with NotSerializableException.
     */
    public final FacebookFriendElement friend;

    /**
     * The parameter order differs from the field order: title, message, fullText, publicationDate,
     * from, then likeCount, friend, userLikes. Swapping two adjacent String arguments still
     * compiles.
     */
    public FacebookNewsElement(String id, String title, String message, String fullText, String publicationDate, 
    		String from,int likeCount, FacebookFriendElement friend, boolean userLikes) {
    	this.id = id;
		this.friend = friend;
        this.title = title;
        this.from = from;
        this.message = message;
        this.fullText = fullText;
        this.publicationDate = publicationDate;
        this.likeCount = likeCount;
        this.userLikes = userLikes;
    }
}
