/*
 * Reads user_agent_mode from the default shared preferences, giving the string "0" when it was
 * never stored.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public final class SettingsPreferences {
    public static String getUserAgentMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_agent_mode", "0");
    }
}
