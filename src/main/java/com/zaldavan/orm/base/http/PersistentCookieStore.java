/*
 * Keeps cookies in the orm_cookies preferences file so they outlive the process. add stores or
 * removes one entry under its domain|path|name key, committing at once; get rebuilds every stored
 * entry and keeps those that are unexpired and match the url.
 */
package com.zaldavan.orm.base.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept across requests and app runs, in preferences: one entry a cookie, keyed by
 * domain, path and name, holding its Set-Cookie text.
 */
public class PersistentCookieStore {
    private static PersistentCookieStore instance;
    private final SharedPreferences prefs;

    private PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("orm_cookies", Context.MODE_PRIVATE);
    }

    public static PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new PersistentCookieStore(context);
        }
        return instance;
    }

    /**
     * Domain example.com, path / and name sid give example.com|/|sid; a later cookie with the same
     * three replaces the stored one.
     */
    private static String key(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    public void add(HttpUrl url, Cookie cookie) {
        // An already expired cookie, as a server sends to delete one, removes the stored entry
        // instead of saving it.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            prefs.edit().remove(key(cookie)).commit();
        } else {
            prefs.edit().putString(key(cookie), cookie.toString()).commit();
        }
    }

    /**
     * The unexpired cookies that match the url.
     */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The domain before the first | rebuilds an origin with the request's scheme, so
            // Cookie.parse accepts the stored Set-Cookie text for that domain.
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            HttpUrl origin = new HttpUrl.Builder().scheme(url.scheme()).host(domain).build();
            Cookie cookie = Cookie.parse(origin, String.valueOf(entry.getValue()));
            // Expired entries are skipped here but left in the store.
            if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
