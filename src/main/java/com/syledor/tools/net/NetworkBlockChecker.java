/*
 * Persists whether the network counts as blocked, as one boolean in the shared prefs file that is
 * false until set. NetworkTask rewrites it after each checked response.
 */
package com.syledor.tools.net;

import android.content.Context;

import com.syledor.tapatalkpro.util.PrefsUtil;

public final class NetworkBlockChecker {
    private static final String KEY_NETWORK_BLOCKED = "network_blocked";

    public static boolean isBlocked(Context context) {
        return PrefsUtil.getPrefs(context).getBoolean(KEY_NETWORK_BLOCKED, false);
    }

    public static void setBlocked(Context context, boolean blocked) {
        PrefsUtil.getPrefs(context).edit().putBoolean(KEY_NETWORK_BLOCKED, blocked).commit();
    }
}
