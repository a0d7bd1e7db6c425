/*
 * Hands out one OkHttpClient, built on the first call. Its cookie jar copies every cookie a
 * response sets into the app's prefs through CommonUtil and sends none back.
 */
package com.syledor.tools.net.okhttp;

import android.content.Context;

import com.syledor.tapatalkpro.util.CommonUtil;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class OkForumHttpUtils {
    private static OkHttpClient client;
    private static Context context;

    // Keeps the cookies that answers set, and sends none in place of the request's own.
    public static synchronized OkHttpClient getClient(Context ctx) {
        // Replaced on every call, so the jar writes through the latest caller's application
        // context. Taking the application context keeps the static field from holding an activity.
        context = ctx.getApplicationContext();
        // The synchronized method makes the first build happen once, even with concurrent callers.
        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    for (Cookie cookie : cookies) {
                        // Stored by name only, dropping domain, path and expiry, so a later cookie
                        // of the same name overwrites the earlier one.
                        CommonUtil.saveCookie(context, cookie.name(), cookie.value());
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return Collections.emptyList();
                }
            }).build();
        }
        return client;
    }
}
