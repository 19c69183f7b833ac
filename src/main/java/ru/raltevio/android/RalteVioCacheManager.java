package ru.raltevio.android;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers the banner URLs that loaded, so they can be tried from the web view's cache first
 * (written for the build: the class was missing).
 */
class RalteVioCacheManager {
	private static final Set<String> sCachedUrls = new LinkedHashSet<String>();

	static synchronized void addCachedUrl(String url) {
		sCachedUrls.add(url);
	}

	static synchronized void removeCachedUrl(String url) {
		sCachedUrls.remove(url);
	}

	/**
	 * The URLs worth trying from the cache for this URL: the URL itself when it loaded before.
	 */
	static synchronized List<String> getCachedUrls(String url) {
		List<String> urls = new ArrayList<String>();
		if (sCachedUrls.contains(url)) {
			urls.add(url);
		}
		return urls;
	}
}
