/*
 * Returns true for the main build, meaning the is_rebranding boolean resource is false.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.tapatalk.sinocomru.R;

public final class AppFlavorUtil {
    public static boolean isMainApp(Context context) {
        return !context.getResources().getBoolean(R.bool.is_rebranding);
    }
}
