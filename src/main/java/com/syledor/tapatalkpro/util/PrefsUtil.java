/*
 * One private preferences file, tapatalk_prefs, holds the cookie store, the block flag and the
 * block dialog's timestamp.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    public static final String KEY_NETWORK_BLOCK_TIME = "network_block_time";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("tapatalk_prefs", Context.MODE_PRIVATE);
    }
}
