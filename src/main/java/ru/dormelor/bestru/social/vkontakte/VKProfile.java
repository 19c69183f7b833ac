package ru.dormelor.bestru.social.vkontakte;

/**
 * A VK user profile as the comment calls return it: id, first and last name, photo url.
 */
public class VKProfile {

	public final long uid;
	public final String firstName;
	public final String lastName;
	public final String photo;

	public VKProfile(long uid, String firstName, String lastName, String photo) {
		this.uid = uid;
		this.firstName = firstName;
		this.lastName = lastName;
		this.photo = photo;
	}
}
