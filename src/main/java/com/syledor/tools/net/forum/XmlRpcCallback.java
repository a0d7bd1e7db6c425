/*
 * Base for HTTP callbacks that remember their call: the method name, its parameters and the forum
 * status, all fixed at construction, plus a reSend flag for subclasses.
 */
package com.syledor.tools.net.forum;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.zhy.http.okhttp.callback.Callback;

public abstract class XmlRpcCallback extends Callback {
    protected final String methodName;
    protected final Object[] params;
    protected final ForumStatus forumStatus;
    protected boolean reSend;

    public XmlRpcCallback(String methodName, Object[] params, ForumStatus forumStatus) {
        this.methodName = methodName;
        this.params = params;
        this.forumStatus = forumStatus;
    }
}
