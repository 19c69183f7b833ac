/*
 * Contract for a short news announcement with title, date, source details, three image sizes and
 * announce text, ordered through Comparable and identified by INewsElement's getId.
 */
package ru.dormelor.bestru.data.category;

import java.io.Serializable;

public interface IAnounceElement extends Comparable<IAnounceElement>, INewsElement, Serializable {

	public String getTitle();
	public String getLinkFeedKey();
	public Long getPublicationDate();
	public String getSourceIcon();
	public String getSourceTitle();
	public String getMainImageSmall();
	public String getMainImageMedium();
	public String getMainImageBig();
	public String getAnounce();

}
