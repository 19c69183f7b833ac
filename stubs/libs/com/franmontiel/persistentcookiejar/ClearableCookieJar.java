/*
 * Stands for PersistentCookieJar (com.franmontiel.persistentcookiejar), which no registry here
 * serves: an OkHttp cookie jar that can be emptied.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    void clear();
}
