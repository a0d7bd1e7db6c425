/*
 * Returns the system WebView's default user agent string for the context.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.webkit.WebSettings;

public final class UserAgentUtil {
    public static String getDefaultUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
