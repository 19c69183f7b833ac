/*
 * An announcement that also supplies an author image, for social posts.
 */
package ru.dormelor.bestru.data.category;

public interface ISocialElement extends IAnounceElement, INewsElement {

	public String getAuthorImage();

}
