/*
 * Starts one get_forum call when the activity is created and shows the outcome in a bare TextView,
 * either one forum name per line or the error text. The activity is also the listener the engine
 * reports to, and the text field is set before the call starts so that both callbacks can write to
 * it.
 */
package com.syledor.tapatalkpro;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.net.forum.ForumEngine;
import com.syledor.tools.net.forum.XmlRpcListener;
import com.tapatalk.sinocomru.R;

import java.nio.charset.StandardCharsets;
import java.util.Map;

// Lists the forums of the forum that the launch intent names, else of the forum_url setting.
public class LauncherActivity extends Activity implements XmlRpcListener {
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        setContentView(text);
        Uri data = getIntent().getData();
        TapatalkForum forum = new TapatalkForum();
        forum.url = data != null ? data.toString() : getString(R.string.forum_url);
        new ForumEngine(this, new ForumStatus(forum), this).call("get_forum", new Object[0]);
    }

    @Override
    public void onSuccess(Object value) {
        // No thread switch is needed here because call runs the client with ASNC, which posts the
        // result to the main looper before onSuccess runs.
        StringBuilder names = new StringBuilder();
        for (Object forum : (Object[]) value) {
            Object name = ((Map<?, ?>) forum).get("forum_name");
            // Names sent as base64 arrive as byte[] and are read as UTF-8. Any other value is
            // appended through its string form, so a missing forum_name prints as null.
            names.append(name instanceof byte[] ? new String((byte[]) name, StandardCharsets.UTF_8) : name).append('\n');
        }
        text.setText(names);
    }

    // A failed connection reports from OkHttp's thread.
    @Override
    public void onCancelled(String error, int resultType) {
        runOnUiThread(() -> text.setText(error));
    }
}
