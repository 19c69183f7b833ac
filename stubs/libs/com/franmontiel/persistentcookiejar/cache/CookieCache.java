/*
 * Stands for PersistentCookieJar's cookie cache (com.franmontiel.persistentcookiejar.cache).
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);

    void clear();
}
