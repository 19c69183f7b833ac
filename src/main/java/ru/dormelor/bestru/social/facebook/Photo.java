package ru.dormelor.bestru.social.facebook;

/**
 * A Facebook photo: its id and the small and big image urls.
 */
public class Photo {

	public final String pid;
	public final String smallImage;
	public final String bigImage;

	public Photo(String pid, String smallImage, String bigImage) {
		this.pid = pid;
		this.smallImage = smallImage;
		this.bigImage = bigImage;
	}
}
