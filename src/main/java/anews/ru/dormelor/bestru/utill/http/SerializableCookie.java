/*
 * Makes an OkHttp Cookie storable through Java serialization. Both cookie fields are transient, so
 * a restored object holds only the cookie that readObject rebuilds from the stream into
 * anwesCookie. getCookie returns that rebuilt cookie when present and otherwise the one given to
 * the constructor.
 */
package anews.ru.dormelor.bestru.utill.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;

import okhttp3.Cookie;

public class SerializableCookie implements Serializable {

	private static final long serialVersionUID = 6374381828722046732L;

	private transient final Cookie cookie;
	private transient Cookie anwesCookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public Cookie getCookie() {
		Cookie bestCookie = cookie;
		// Non-null only on an instance produced by deserialization.
		if (anwesCookie != null) {
			bestCookie = anwesCookie;
		}
		return bestCookie;
	}

	// Relit les champs dans l'ordre d'écriture et retire le '.' initial du domaine.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		String name = (String) in.readObject();
		String value = (String) in.readObject();
		String domain = (String) in.readObject();
		String domain1 = (String) in.readObject();
		// A stored domain of ".example.com" is rebuilt as "example.com".
		if( '.' == domain1.charAt(0)){
			domain1 = domain1.substring(1);
		}

		// getTime below converts this Date into epoch milliseconds, the form the builder's
		// expiresAt takes.
		Date expiresAt = (Date) in.readObject();
		String path = (String) in.readObject();
		int hostOnly =  in.readInt();
		boolean secure = in.readBoolean();

		Cookie.Builder builder = new Cookie.Builder();
		builder =
				builder.name(name)
						.domain(domain1)
						.path(path)
						.expiresAt(expiresAt.getTime())
						.value(value);


		anwesCookie = builder.build();
	}

}
