/*
 * Contract for a full news post, extending INewsElement with title, links, date, tags, full text,
 * image, source, announce, the feed and category it came from, and a list position.
 */
package ru.dormelor.bestru.data.category;

import java.util.List;

public interface IPostElement  extends INewsElement {

	public  String getTitle();
	public  String getLink();
	public  String getUrl();
	public  Long getPublicationDate();
	public  List<String> getTags();
	public  String getFullText();
	public  String getImageUrl();
	public  String getSourceTitle();

	public  String getSourceIcon();

	public  String getAnnounce();

	public  FeedElement getFeed();

	public ICategoryElement getCategory();

	public String getLinkFeedKey();

	public String getAuthorImage();

	public int getPosition();
}
