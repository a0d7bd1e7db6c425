/*
 * Judges each HTTP response by its status, stores the verdict through NetworkBlockChecker and, on
 * a block, asks the block dialog to show.
 */
package com.syledor.tools.net.forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tools.net.NetworkBlockChecker;
import com.syledor.tools.net.NetworkBlockDialog;

import okhttp3.Response;

public final class NetworkTask {
    // An answer outside 2xx means something between the app and the forum blocks it.
    public static void checkNetWorkTask(final Context context, Response response, String methodName, boolean reSend) {
        boolean blocked = !response.isSuccessful();
        // Written on every call, so one 2xx answer clears an earlier block.
        NetworkBlockChecker.setBlocked(context, blocked);
        if (blocked) {
            // Posted to the main looper because this runs on whatever thread handled the response,
            // and dialogs must be shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> NetworkBlockDialog.getInstance(context).showBlockDialog(false));
        }
    }
}
