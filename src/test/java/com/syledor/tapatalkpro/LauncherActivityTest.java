/*
 * Drives LauncherActivity under Robolectric against a local MockWebServer and provides two helpers
 * that the other tests reuse. idleUntil polls with real sleeps while draining the main looper, and
 * launch starts the activity and waits for its text. The two queued answers are taken in order:
 * the first launch gets a one-forum list, the second a 404.
 */
package com.syledor.tapatalkpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 1000 rounds of 10 ms, about ten seconds, and then returns without failing,
        // leaving the failure to the caller's assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Tasks posted to the main looper from OkHttp's threads run only when the looper is
            // idled, so sleeping alone would never deliver them.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Starts the app as its launcher does, on the address or, if null, on the forum_url setting.
    public static CharSequence launch(String address) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN, address == null ? null : Uri.parse(address));
        // setup runs create, start and resume, so onCreate has already fired the call. The text
        // view is the content frame's only child.
        ViewGroup content = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get().findViewById(android.R.id.content);
        TextView text = (TextView) content.getChildAt(0);
        // Any text counts as done, so an error message ends the wait as well as a forum list.
        idleUntil(() -> text.length() > 0);
        return text.getText();
    }

    @Test
    public void showsTheForumNamesOrTheBlockDialog() throws Exception {
        MockWebServer server = new MockWebServer();
        // forum_name is sent as base64, which takes onSuccess down its byte[] branch.
        server.enqueue(new MockResponse().setBody("<methodResponse><params><param><value><array><data><value><struct><member>"
                + "<name>forum_name</name><value><base64>R2VuZXJhbA==</base64></value></member></struct></value></data>"
                + "</array></value></param></params></methodResponse>"));
        // The second launch gets this status, which is expected to bring up the block dialog.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        assertEquals("General\n", launch(server.url("/").toString()).toString());
        launch(server.url("/").toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        server.shutdown();
    }
}
