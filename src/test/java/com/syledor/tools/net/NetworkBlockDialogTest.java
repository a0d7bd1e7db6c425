/*
 * Checks the block dialog's throttling in four steps on one activity. No dialog shows while not
 * blocked, and one dialog shows once blocked. None follows right after it is dismissed, and the
 * stored time is refreshed once it has been moved back past 48 hours.
 */
package com.syledor.tools.net;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.util.PrefsUtil;
import com.tapatalk.sinocomru.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkBlockDialogTest {
    @Test
    public void showsOnceIn48HoursWhileBlocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PrefsUtil.getPrefs(activity);
        NetworkBlockDialog.getInstance(activity).showBlockDialog(false);
        // The block flag starts false in a fresh app, so nothing is shown.
        assertNull(ShadowDialog.getLatestDialog());

        NetworkBlockChecker.setBlocked(activity, true);
        NetworkBlockDialog.getInstance(activity).showBlockDialog(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.title));
        dialog.findViewById(R.id.positive_btn).performClick();
        assertFalse(dialog.isShowing());
        long stored = prefs.getLong(PrefsUtil.KEY_NETWORK_BLOCK_TIME, 0);
        // The click stores the current time. The nine seconds only allow for a slow run.
        assertTrue(stored > System.currentTimeMillis() - 9000);

        NetworkBlockDialog.getInstance(activity).showBlockDialog(false);
        // Still one dialog ever shown, because the stored time is within the 48 hours.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // 49 hours in milliseconds, one hour past the window.
        prefs.edit().putLong(PrefsUtil.KEY_NETWORK_BLOCK_TIME, stored - 49 * 3600 * 1000L).commit();
        NetworkBlockDialog.getInstance(null).showBlockDialog(false); // falls back to the application
        // A timestamp not older than the earlier one shows the call ran its show path again after
        // the window had passed.
        assertTrue(prefs.getLong(PrefsUtil.KEY_NETWORK_BLOCK_TIME, 0) >= stored);
    }
}
