/*
 * Stands for PersistentCookieJar's SharedPrefsCookiePersistor: each cookie is kept in the
 * "CookiePersistence" SharedPreferences as its Set-Cookie text with the URL it belongs to.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor implements CookiePersistor {

    private static final String SEPARATOR = "\n";

    private final SharedPreferences mPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        mPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split(SEPARATOR, 2);
            HttpUrl url = parts.length == 2 ? HttpUrl.parse(parts[0]) : null;
            Cookie cookie = url == null ? null : Cookie.parse(url, parts[1]);
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Cookie cookie : cookies) {
            String url = (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path();
            // The library stores each cookie in a serialized form. This class stores its URL and
            // Set-Cookie text, so loadAll cannot parse values the library wrote and skips them.
            editor.putString(key(cookie), url + SEPARATOR + toSetCookie(cookie));
        }
        editor.commit();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.commit();
    }

    @Override
    public void clear() {
        mPreferences.edit().clear().commit();
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    /**
     * Set-Cookie text that keeps the cookie's expiry as Max-Age from now, so parsing it back gives
     * the same expiry.
     */
    private static String toSetCookie(Cookie cookie) {
        StringBuilder text = new StringBuilder(cookie.name()).append('=').append(cookie.value());
        text.append("; Max-Age=").append(Math.max(0, (cookie.expiresAt() - System.currentTimeMillis()) / 1000));
        if (!cookie.hostOnly()) text.append("; Domain=").append(cookie.domain());
        text.append("; Path=").append(cookie.path());
        if (cookie.secure()) text.append("; Secure");
        if (cookie.httpOnly()) text.append("; HttpOnly");
        return text.toString();
    }
}
