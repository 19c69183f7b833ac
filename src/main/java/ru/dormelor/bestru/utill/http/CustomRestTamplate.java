package ru.dormelor.bestru.utill.http;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * The RestTemplate of the app's requests: an Apache HTTP client whose cookie store (the session
 * with the server) is shared by every instance.
 */
public class CustomRestTamplate extends RestTemplate {

	private static final CookieStore sCookieStore = new BasicCookieStore();

	public CustomRestTamplate(Context context) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setCookieStore(sCookieStore);
		setRequestFactory(new HttpComponentsClientHttpRequestFactory(httpClient));
	}

	public CookieStore getCookieStore() {
		return sCookieStore;
	}
}
