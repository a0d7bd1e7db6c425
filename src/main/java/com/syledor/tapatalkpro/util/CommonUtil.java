/*
 * Small helpers: an empty-string test, the app's version name, and cookies kept in the shared
 * prefs file under the cookie_ prefix plus their name.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

public final class CommonUtil {
    private static final String COOKIE = "cookie_";

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCookie(Context context, String name) {
        String value = PrefsUtil.getPrefs(context).getString(COOKIE + name, null);
        // An empty stored value reads as absent, so saving "" looks the same to getCookie as never
        // saving.
        return isEmpty(value) ? null : value;
    }

    public static void saveCookie(Context context, String name, String value) {
        PrefsUtil.getPrefs(context).edit().putString(COOKIE + name, value).commit();
    }

    public static void saveShareKey(Context context, String shareKey) {
        // The share key is an ordinary cookie named mobiquo_sharekey, so a response cookie of that
        // name stored by the HTTP client lands under the same key.
        saveCookie(context, "mobiquo_sharekey", shareKey);
    }
}
