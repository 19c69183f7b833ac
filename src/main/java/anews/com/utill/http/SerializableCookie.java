/*
 * Wraps an OkHttp cookie for Java serialization; the given cookie is transient, so readObject
 * rebuilds one and getCookie prefers that rebuilt copy.
 */
package anews.com.utill.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;

import okhttp3.Cookie;

public class SerializableCookie implements Serializable {

	private final transient Cookie cookie;
	private transient Cookie anwesCookie;
	private static final long serialVersionUID = 6374381828722046732L;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public Cookie getCookie() {
		Cookie bestCookie = cookie;
		if (anwesCookie != null) {
			bestCookie = anwesCookie;
		}
		return bestCookie;
	}

	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		String name = (String) ois.readObject();
		String value = (String) ois.readObject();
		String expiresAt = (String) ois.readObject();
		// A leading dot is stripped, so a domain read as ".a.b" is stored as "a.b".
		String domain = (String) ois.readObject();
		//hack if starts with dot then read without dot
		if ('.' == domain.charAt(0)) domain = domain.substring(1);

		Date createdAt = (Date) ois.readObject();
		String path = (String) ois.readObject();
		// The int and boolean are read and discarded to keep the stream position in step.
		ois.readInt();
		ois.readBoolean();
		Cookie.Builder builder = new Cookie.Builder();
		// Expiry comes from the createdAt date, not the expiresAt string read above.
		builder = builder.name(name).domain(domain).path(path).expiresAt(createdAt.getTime()).value(value);
		anwesCookie = builder.build();
	}
}
