/*
 * Makes one launch with no assertions, so it passes whatever the forum answers. When nothing shows
 * within about ten seconds, the printed text is empty.
 */
package com.syledor.tapatalkpro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Not a test (named so that mvn test skips it): prints what the app shows on -Dforum.url or forum_url.
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {
    @Test
    public void run() throws Exception {
        CharSequence shown = LauncherActivityTest.launch(System.getProperty("forum.url"));
        System.out.println("The app shows:\n" + shown + "\nNetwork-block dialog: " + (ShadowDialog.getLatestDialog() != null));
    }
}
