/*
 * Decides which listener callback an XmlRpcResult reaches and on which thread.
 */
package com.syledor.tools.net.forum;

import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.xmlrpc.XmlRpcResult;

public class TapatalkEngine {
    public enum CallMethod {
        // On the main thread.
        ASNC {
            @Override
            public void doPost(TapatalkEngine engine, XmlRpcResult result, XmlRpcListener listener) {
                // Re-enters SYNC's delivery from the main looper, so the caller returns before the
                // listener hears anything.
                new Handler(Looper.getMainLooper()).post(() -> SYNC.doPost(engine, result, listener));
            }
        },
        // On the thread that sent the call.
        SYNC;

        public void doPost(TapatalkEngine engine, XmlRpcResult result, XmlRpcListener listener) {
            // A null error means success, and onSuccess then runs even if the value is null.
            if (result.getError() == null) {
                listener.onSuccess(result.getValue());
            } else {
                listener.onCancelled(result.getError(), ForumStatus.RESULT_TEXT_ERROR);
            }
        }
    }
}
