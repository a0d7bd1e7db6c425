/*
 * Sends one XML-RPC method call to a forum endpoint over HTTP and hands the parsed reply to a
 * listener. The constructor derives the endpoint from the forum status, and buildRequest
 * serializes the call and picks its headers. buildRequest must run before execute, because execute
 * reuses the stored builder, method name and params. execute wires a callback that parses the body
 * into the shared result and lets the CallMethod dispatch it, while executeRequest rebuilds the
 * request with fixed timeouts and only clears the share key.
 */
package com.syledor.tools.net.forum;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.settings.SettingsPreferences;
import com.syledor.tapatalkpro.util.AppFlavorUtil;
import com.syledor.tapatalkpro.util.CommonUtil;
import com.syledor.tapatalkpro.util.UserAgentUtil;
import com.syledor.tools.net.forum.TapatalkEngine.CallMethod;
import com.syledor.tools.net.okhttp.ForumPostRequest;
import com.syledor.tools.net.okhttp.OkForumHttpUtils;
import com.syledor.xmlrpc.XmlRpcResult;
import com.syledor.xmlrpc.XmlRpcWriter;
import com.syledor.xmlrpc.XmlWriter;
import com.tapatalk.sinocomru.R;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public final class ForumXmlRpcClient {
    /**
     * Read by every callback; when it is null, replies and failures are dropped without notice.
     */
    XmlRpcListener listener;
    private boolean cancelled;
    private String url;
    private String ttToken;

    public static String TAG = "XMLRPCClient";

    private int connectTimeout;
    private int ioTimeout;
    /**
     * A single result object reused across calls; each successful response in execute is parsed
     * into it before doPost.
     */
    XmlRpcResult result = new XmlRpcResult();

    String methodName;
    private Object[] params;
    Callback callback;
    private RequestCall call;
    private ForumPostRequest requestBuilder;
    private TapatalkEngine.CallMethod callMethod;
    Context context;
    ForumEngine engine;
    ForumStatus forumStatus;

    /**
     * Takes seconds and converts them to milliseconds, with 0 selecting defaults of 30 s connect
     * and 90 s read and write; for example ioTimeout 20 sets read and write to 20,000 ms. It
     * writes to call, so call must already be built.
     */
    private void applyTimeouts(int connectTimeout, int ioTimeout) {
        if (connectTimeout == 0) {
            call.connTimeOut(30 * 1000);
        } else {
            call.connTimeOut(connectTimeout * 1000);
        }

        if (ioTimeout == 0) {
            call.readTimeOut(90 * 1000);
            call.writeTimeOut(90 * 1000);
        } else {
            call.readTimeOut(ioTimeout * 1000);
            call.writeTimeOut(ioTimeout * 1000);
        }
    }

    public final ForumPostRequest buildRequest(String methodName, Object[] params) throws Exception {
        this.methodName = methodName;
        this.params = params;

        // The call is written as text into memory; flushing before toString makes buffered
        // characters reach bOut, so the body is complete.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(bOut);
        XmlWriter xw = new XmlWriter(osw);
        XmlRpcWriter writer = new XmlRpcWriter(xw);
        writer.writeCall(methodName, params);
        xw.flush();

        String bodyData = bOut.toString();

        Map<String, String> headers = new HashMap<String, String>();
        if (forumStatus != null && forumStatus.isRequestZip()) {
            headers.put("Content-Encoding", "gzip");
        }

        headers.put("Mobiquo_id", "4");
        headers.put("mobiquoid", "4");
        headers.put("Accept", "*/*");



        // Saved session cookies go with every method except login and authorize_user. Those two,
        // and any call without a forum status, get the fixed cookie instead, so a login never
        // carries an old session.
        if(forumStatus != null && !methodName.equals("login") && !methodName.equals("authorize_user")) {
            String cookieString = forumStatus.getCookie();
            if (cookieString != null) {
                headers.put("Cookie", cookieString);
            }
        } else {
            headers.put("Cookie", "tapatalk = 1");
        }

        if (methodName.equals("login") && !CommonUtil.isEmpty(ttToken)) {
            headers.put("X-TT", ttToken);
        }

        String ua;
        String appVersion = CommonUtil.getAppVersion(context);
        // User agent choice, in order: any mode other than "0" forces one fixed mobile agent;
        // otherwise the rebranding flag picks among three agents by forum status and isAgent.
        // Failing both, a forum's own non-empty agent wins, and after that isAgent chooses between
        // the default agent and a desktop agent.
        if(!SettingsPreferences.getUserAgentMode(context).equals("0"))
        {
            ua = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6 Build/MMB29K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36 Tapatalk/" + appVersion;
            headers.put("User-Agent", ua);
        }
        else if (context.getResources().getBoolean(R.bool.is_rebranding))
        {
            if (forumStatus == null) {
                ua = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_1_3 like Mac OS X; fr-fr) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7E18 Safari/528.16" + appVersion;
                headers.put("User-Agent", ua);
            }
            else if (forumStatus.isAgent()) {
                ua = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_1_3 like Mac OS X; fr-fr) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7E18 Safari/528.16 BYO-4/" + appVersion;
                headers.put("User-Agent", ua);
            }
            else
            {
                ua = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36 BYO-4/" + appVersion;
                headers.put("User-Agent", ua);
            }
        }
        else {
            if (forumStatus == null) {
                ua = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_1_3 like Mac OS X; fr-fr) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7E18 Safari/528.16";
                headers.put("User-Agent", ua);
            } else {
                TapatalkForum forum = forumStatus.tapatalkForum;
                if (forum != null && !CommonUtil.isEmpty(forum.getUserAgent())) {
                    headers.put("User-Agent", forum.getUserAgent());
                } else {
                    if (forumStatus.isAgent()) {
                        ua = UserAgentUtil.getDefaultUserAgent(context);
                        headers.put("User-Agent", ua);

                    } else {
                        ua = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36 Tapatalk/" + appVersion;
                        headers.put("User-Agent", ua);
                    }
                    // The extra app header is added only on this last path, after a generated
                    // agent, and never when the forum supplies its own agent or in the earlier
                    // branches.
                    if (AppFlavorUtil.isMainApp(context)) {
                        headers.put("fromapp", "tapatalk");
                    }
                }
            }
        }

        // Kept in a field because execute builds the call from this builder rather than from any
        // argument.
        requestBuilder = new ForumPostRequest(url, TAG, null, headers, bodyData, null);
        return requestBuilder;
    }

    /**
     * Stored values are read only by execute; executeRequest applies fixed 30-second timeouts
     * instead.
     */
    public final void setTimeouts(int connectTimeout, int ioTimeout) {
        this.connectTimeout = connectTimeout;
        this.ioTimeout = ioTimeout;
    }

    /**
     * A get_forum call on a forum that is not PBS gets a callback that reports failures with a
     * fixed message and, when no share key cookie exists, adds the landing URL. Every other call
     * reports the cause's text when there is one.
     */
    public final void execute(final CallMethod callMethod) {
        this.callMethod = callMethod;
        if ("get_forum".equals(methodName) && forumStatus != null && !forumStatus.isPBS()) {
            callback = new XmlRpcCallback(methodName, params, forumStatus) {
                @Override
                public void onFailure(Request request, Exception e) {
                    // Resetting the flag on failure means an earlier cancel does not drop a later
                    // reply on this client.
                    setCancelled(false);
                    // Copying the field into a local means the single null check still covers the
                    // later call if setListener runs meanwhile.
                    XmlRpcListener l = listener;
                    if (l == null) return;

                    Throwable causeThrowable = e.getCause();
                    if (causeThrowable != null) {
                        e.printStackTrace();
                    }

                    l.onCancelled("FauRemail", ForumStatus.RESULT_TEXT_ERROR);
                }

                @Override
                public void onResponse(Response response) {
                    // The network check runs on every response, including ones dropped below as
                    // cancelled.
                    NetworkTask.checkNetWorkTask(context, response, methodName, this.reSend);
                    if (!isCancelled()) {
                        XmlRpcListener l = listener;
                        if (l == null) return;
                        String shareKey = CommonUtil.getCookie(context, "mobiquo_sharekey");
                        // A share key found in the cookies is merged into the landing URL and then
                        // cleared by saving an empty key, so it is applied once.
                        if (shareKey != null) {
                            engine.integrateShareKeyToLandingUrl(shareKey);
                            CommonUtil.saveShareKey(context, "");
                        } else if ("get_forum".equals(methodName)) {
                            engine.addLandingUrlToBundle();
                        }
                        result.parse(response.body().byteStream());
                        callMethod.doPost(engine, result, l);
                    }
                }
            };
            call = requestBuilder.build();
            applyTimeouts(connectTimeout, ioTimeout);
            // ASNC sends the call asynchronously; any other CallMethod uses syncExecute, and both
            // deliver to the same callback.
            if (CallMethod.ASNC == callMethod) {
                call.execute(OkForumHttpUtils.getClient(context), callback);
            } else {
                call.syncExecute(OkForumHttpUtils.getClient(context), callback);
            }

        } else {

            callback = new XmlRpcCallback(methodName, params, forumStatus) {

                @Override
                public void onFailure(Request request, Exception e) {
                    setCancelled(false);
                    XmlRpcListener l = listener;
                    if (l == null) return;
                    Throwable causeThrowable = e.getCause();
                    if (causeThrowable != null) {
                        e.printStackTrace();
                    }
                    // Unlike the get_forum path, the failure text is the cause's toString when a
                    // cause exists, else the fixed string.
                    l.onCancelled(causeThrowable != null ? causeThrowable.toString() : "FauRemail", ForumStatus.RESULT_TEXT_ERROR);
                }

                @Override
                public void onResponse(Response response) {
                    NetworkTask.checkNetWorkTask(context, response, methodName, this.reSend);
                    if (!isCancelled()) {
                        XmlRpcListener l = listener;
                        if (l == null) return;
                        String shareKey = CommonUtil.getCookie(context, "mobiquo_sharekey");
                        if (shareKey != null) {
                            engine.integrateShareKeyToLandingUrl(shareKey);
                            CommonUtil.saveShareKey(context, "");
                        }
                        result.parse(response.body().byteStream());
                        callMethod.doPost(engine, result, l);
                    }
                }
            };
            // The call is rebuilt from the stored builder each time, and timeouts follow build
            // because applyTimeouts writes to call.
            call = requestBuilder.build();
            applyTimeouts(connectTimeout, ioTimeout);

            if (CallMethod.ASNC == callMethod) {
                call.execute(OkForumHttpUtils.getClient(context), callback);
            } else {
                call.syncExecute(OkForumHttpUtils.getClient(context), callback);
            }
        }
    }

    public final void setListener(XmlRpcListener listener) {
        this.listener = listener;
    }

    public final void setCancelled(boolean cancelled) {
        // Locking on this makes a flag set on one thread visible to callbacks running on another.
        synchronized(this) {
            this.cancelled = cancelled;
        }
    }

    public final boolean isCancelled() {
        synchronized(this) {
            return this.cancelled;
        }
    }

    /**
     * Unlike execute, this rebuilds the request from the stored methodName and params and uses
     * fixed 30-second timeouts. Its callbacks neither parse the body nor call doPost, so a
     * successful reply only clears a stored share key. The get_forum branch here does not check
     * isPBS.
     */
    public final void executeRequest(final CallMethod callMethod) {

        if ("get_forum".equals(methodName)) {
            callback = new XmlRpcCallback(methodName, params, forumStatus) {
                @Override
                public void onFailure(Request request, Exception e) {
                    setCancelled(false);
                    if (listener == null) return;
                    Throwable causeThrowable = e.getCause();
                    if (causeThrowable != null) {
                        e.printStackTrace();
                    }
                    listener.onCancelled("FauRemail", ForumStatus.RESULT_TEXT_ERROR);
                }

                @Override
                public void onResponse(Response response) {
                    NetworkTask.checkNetWorkTask(context, response, methodName, this.reSend);
                    if (!isCancelled()) {
                        if (listener == null) return;
                        String shareKey = CommonUtil.getCookie(context, "mobiquo_sharekey");
                        if (shareKey != null) {
                            CommonUtil.saveShareKey(context, "");
                        }

                    }
                }
            };
            try { requestBuilder = buildRequest(methodName, params); } catch (Exception e) { e.printStackTrace(); }
            call = requestBuilder.build();
            applyTimeouts(30, 30);
            if (CallMethod.ASNC == callMethod) {
                call.execute(OkForumHttpUtils.getClient(context), callback);
            } else {
                call.syncExecute(OkForumHttpUtils.getClient(context), callback);
            }
        } else {
            callback = new XmlRpcCallback(methodName, params, forumStatus) {

                @Override
                public void onFailure(Request request, Exception e) {
                    setCancelled(false);
                    if (listener == null) return;
                    Throwable causeThrowable = e.getCause();
                    if (causeThrowable != null) {
                        e.printStackTrace();
                    }
                    listener.onCancelled(causeThrowable != null ? causeThrowable.toString() : "FauRemail", ForumStatus.RESULT_TEXT_ERROR);
                }

                @Override
                public void onResponse(Response response) {
                    NetworkTask.checkNetWorkTask(context, response, methodName, this.reSend);
                    if (!isCancelled()) {
                        if (listener == null) return;
                        String shareKey = CommonUtil.getCookie(context, "mobiquo_sharekey");
                        if (shareKey != null) {
                            CommonUtil.saveShareKey(context, "");
                        }
                    }
                }
            };
            try { requestBuilder = buildRequest(methodName, params); } catch (Exception e) { e.printStackTrace(); }
            call = requestBuilder.build();
            applyTimeouts(30, 30);

            if (CallMethod.ASNC == callMethod) {
                call.execute(OkForumHttpUtils.getClient(context), callback);
            } else {
                call.syncExecute(OkForumHttpUtils.getClient(context), callback);
            }
        }
    }

    /**
     * Builds the endpoint once; url stays null when forumStatus or its URL is null. With ext
     * "none" the path is base/folder/mobiquo, otherwise base/folder/mobiquo.ext, with a slash
     * added only when the base lacks a trailing one.
     */
    public ForumXmlRpcClient(Context context, ForumStatus forumStatus, String ttToken, ForumEngine engine) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.ttToken = ttToken;
        this.engine = engine;
        if(this.forumStatus != null){
            if (forumStatus.getUrl() != null) {
                if (forumStatus.tapatalkForum.getExt().equals("none"))
                    url = forumStatus.getUrl() + "/" + forumStatus.tapatalkForum.getFolder() + "/mobiquo";
                else {
                    if (forumStatus.getUrl().endsWith("/")) {
                        url = forumStatus.getUrl() + forumStatus.tapatalkForum.getFolder() + "/mobiquo." + forumStatus.tapatalkForum.getExt();
                    } else {
                        url = forumStatus.getUrl() + "/" + forumStatus.tapatalkForum.getFolder() + "/mobiquo." + forumStatus.tapatalkForum.getExt();
                    }
                }
                URI uri = URI.create(url);
                if (!uri.isAbsolute()) {
                    uri = URI.create("http://" + uri.toString().toLowerCase());
                }

                // Only scheme, lowercased host, explicit port and path are kept, so any query or
                // fragment is dropped. The scheme is https only when the string starts with https,
                // else http.
                if (uri.getPort() > 0) {
                    if (uri.toString().startsWith("https")) {
                        url = "https://" + uri.getHost().toLowerCase() + ":" + uri.getPort() + uri.getPath();
                    } else {
                        url = "http://" + uri.getHost().toLowerCase() + ":" + uri.getPort() + uri.getPath();
                    }
                } else {
                    if (uri.toString().startsWith("https")) {
                        url = "https://" + uri.getHost().toLowerCase() + uri.getPath();
                    } else {
                        url = "http://" + uri.getHost().toLowerCase() + uri.getPath();
                    }
                }

                // Spaces left in the rebuilt URL are percent-encoded.
                url = url.replace(" ", "%20");
            }
        }
    }
}
