package ru.dormelor.bestru.utill;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * WebView cookie helpers (the social sign-in pages keep their session in WebView cookies).
 */
public class CookieUtil {

	/**
	 * Expires every WebView cookie that the given url (e.g. "https://twitter.com") sends.
	 */
	public static void clearCookiesForDomain(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(url);
		if (cookies == null) {
			return;
		}
		for (String cookie : cookies.split(";")) {
			String name = cookie.split("=")[0].trim();
			cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
		}
		CookieSyncManager.getInstance().sync();
	}
}
