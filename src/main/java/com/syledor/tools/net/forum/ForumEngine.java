/*
 * Sends XML-RPC calls for one forum and owns a landing URL and a bundle that clients built with
 * this engine can update. Each call gets a fresh client and runs it with ASNC, so answers reach
 * the listener on the main thread. A request that cannot be built is reported at once, on the
 * caller's thread.
 */
package com.syledor.tools.net.forum;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.syledor.tapatalkpro.bean.ForumStatus;

// One ForumXmlRpcClient a call. The landing URL starts as the forum's address.
public class ForumEngine extends TapatalkEngine {
    private final Context context;
    private final ForumStatus forumStatus;
    private final XmlRpcListener listener;
    public final Bundle bundle = new Bundle();
    public String landingUrl;

    public ForumEngine(Context context, ForumStatus forumStatus, XmlRpcListener listener) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.listener = listener;
        landingUrl = forumStatus.getUrl();
    }

    public void call(String methodName, Object[] params) {
        ForumXmlRpcClient client = new ForumXmlRpcClient(context, forumStatus, null, this);
        try {
            client.buildRequest(methodName, params);
        } catch (Exception e) {
            listener.onCancelled(e.toString(), ForumStatus.RESULT_TEXT_ERROR);
            return;
        }
        client.setTimeouts(0, 0);
        client.setListener(listener);
        client.execute(CallMethod.ASNC);
    }

    public void integrateShareKeyToLandingUrl(String shareKey) {
        landingUrl = Uri.parse(landingUrl).buildUpon().appendQueryParameter("share_key", shareKey).toString();
    }

    public void addLandingUrlToBundle() {
        // Copies the current URL into the bundle. Later changes to landingUrl stay out of the
        // bundle until this runs again.
        bundle.putString("landing_url", landingUrl);
    }
}
