/*
 * Exercises ForumXmlRpcClient against a local MockWebServer, with the test class as listener. Each
 * client comes from client(), which queues the given answers and starts the server and the shared
 * engine on first use. It builds the same four-parameter call every time, so requests differ only
 * by method name and the status flags a test sets beforehand. The listener records outcomes in
 * order, and the tests assert on their positions.
 */
package com.syledor.tools.net.forum;

import static com.syledor.tapatalkpro.LauncherActivityTest.idleUntil;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.CommonUtil;
import com.syledor.tools.net.NetworkBlockChecker;
import com.syledor.tools.net.forum.TapatalkEngine.CallMethod;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.GzipSource;
import okio.Okio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumXmlRpcClientTest implements XmlRpcListener {
    private final MockWebServer server = new MockWebServer();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ForumStatus status = new ForumStatus(new TapatalkForum());
    private final List<Object> heard = new ArrayList<>();
    /**
     * Built with the first client, so the server starts once per test and the forum URL points at
     * its port.
     */
    private ForumEngine engine;

    @Override
    public void onSuccess(Object value) {
        // Robolectric runs the test on the main looper's thread, so answers delivered with SYNC on
        // the calling thread are recorded as values.
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? value : "off the main thread");
    }

    @Override
    public void onCancelled(String error, int resultType) {
        // Other result types are recorded as null, which makes a mismatch fail the equality
        // checks.
        heard.add(resultType == ForumStatus.RESULT_TEXT_ERROR ? error : null);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    // A client of a local server that gives these answers: an HTTP status, a fault, or a value.
    private ForumXmlRpcClient client(String method, Object... answers) throws Exception {
        for (Object answer : answers) {
            // Answers starting with <f are fault bodies used as they are. Any other string is
            // wrapped as one param, so "<value>1</value>" becomes
            // <params><param><value>1</value></param></params> inside methodResponse.
            String body = answer.toString().startsWith("<f") ? answer.toString() : "<params><param>" + answer + "</param></params>";
            // An Integer answer is an HTTP status with no body, such as the 404s in the block
            // test.
            server.enqueue(answer instanceof Integer ? new MockResponse().setResponseCode((Integer) answer)
                    : new MockResponse().setBody("<?xml version=\"1.0\"?>\n<methodResponse>" + body + "</methodResponse>"));
        }
        if (engine == null) {
            // Port 0 lets the system pick a free port, and the forum URL becomes the server's
            // root.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            status.tapatalkForum.url = server.url("/").toString();
            engine = new ForumEngine(activity, status, this);
        }
        // The login test finds "token" in the X-TT header, while the get_topic call sends no X-TT.
        ForumXmlRpcClient client = new ForumXmlRpcClient(activity, status, "token", engine);
        // The four parameters cover escaping, an int, an array of boolean and double, and a struct
        // holding a byte array, as spelled out in the expected XML of the gzip test.
        client.buildRequest(method, new Object[] {"<", 5, new Object[] {true, 1.5}, Map.of("k", new byte[] {1})});
        client.setListener(this);
        return client;
    }

    private static String url(String base, String ext) throws Exception {
        TapatalkForum forum = new TapatalkForum();
        forum.url = base;
        forum.ext = ext;
        // The endpoint is computed at construction and kept in a private field, so reflection
        // reads it. Null context, listener and engine suffice for that.
        Field url = ForumXmlRpcClient.class.getDeclaredField("url");
        url.setAccessible(true);
        return (String) url.get(new ForumXmlRpcClient(null, new ForumStatus(forum), null, null));
    }

    @Test
    public void endpointAddress() throws Exception {
        // Expected endpoints: ext none drops the extension, and a missing scheme becomes http.
        // Upper case in host and path is lowered, and a trailing slash is not doubled. https, the
        // port and percent escapes are kept, and a null forum URL gives a null endpoint.
        assertEquals("http://b.org/mobiquo/mobiquo", url("http://b.org", "none"));
        assertEquals("http://b.org/x/mobiquo/mobiquo.php", url("B.org/X/", "php"));
        assertEquals("https://b.org:8443/a%20b/mobiquo/mobiquo.php", url("https://B.org:8443/a%20b", "php"));
        assertNull(url(null, "php"));
    }

    @Test
    public void callIsWrittenGzippedWithTheForumsHeaders() throws Exception {
        // requestZip makes the body go out gzipped, which is why the test unzips it with
        // GzipSource. The status cookie becomes the Cookie header.
        status.requestZip = true;
        status.cookie = "sid=1";
        client("get_topic", "<value>ok</value>").execute(CallMethod.SYNC);
        RecordedRequest request = server.takeRequest();
        assertEquals("<methodCall><methodName>get_topic</methodName><params><param><value><string>&lt;</string></value></param>"
                + "<param><value><int>5</int></value></param><param><value><array><data><value><boolean>1</boolean></value>"
                + "<value><double>1.5</double></value></data></array></value></param><param><value><struct><member><name>k"
                + "</name><value><base64>AQ==</base64></value></member></struct></value></param></params></methodCall>",
                Okio.buffer(new GzipSource(request.getBody())).readUtf8());
        assertEquals("sid=1", request.getHeader("Cookie"));
        assertNull(request.getHeader("X-TT"));
        // Only the ending of the User-Agent is pinned.
        assertTrue(request.getHeader("User-Agent").endsWith("Safari/537.36 BYO-4/1.0"));
        assertEquals(List.of("ok"), heard);
        // login sends a Cookie header of its own in place of the status cookie, and the token in
        // X-TT.
        client("login", "<value>1</value>").execute(CallMethod.SYNC);
        request = server.takeRequest();
        assertEquals("tapatalk = 1", request.getHeader("Cookie"));
        assertEquals("token", request.getHeader("X-TT"));
    }

    @Test
    public void asyncAnswerIsParsedAndHeardOnTheMainThread() throws Exception {
        // The parser drops the whitespace before the array tag but keeps the spaces around x,
        // giving " x " and 7.
        client("get_config", "<value>\n <array><data><value> x </value>\n<value><i4>7</i4></value></data></array>\n</value>")
                .execute(CallMethod.ASNC);
        // Nothing is heard yet because ASNC posts delivery to the main looper, which runs only
        // when idled.
        assertTrue(heard.isEmpty());
        idleUntil(() -> !heard.isEmpty());
        assertArrayEquals(new Object[] {" x ", 7}, (Object[]) heard.get(0));
    }

    @Test
    public void faultsMalformedAnswersAndFailuresReachOnCancelled() throws Exception {
        // Four failures heard in order: a fault's faultString, an int that does not parse, and two
        // calls to a stopped server. get_forum reports its connection failure with a text of its
        // own rather than the raw exception.
        client("get_topic", "<fault><value><struct><member><name>faultString</name><value>no topic</value>"
                + "</member></struct></value></fault>").execute(CallMethod.SYNC);
        client("get_topic", "<value><int>x</int></value>").execute(CallMethod.SYNC);
        server.shutdown();
        client("get_topic").execute(CallMethod.SYNC);
        client("get_forum").execute(CallMethod.SYNC);
        assertEquals("no topic", heard.get(0));
        assertTrue(((String) heard.get(1)).startsWith("Malformed answer"));
        assertTrue(((String) heard.get(2)).startsWith("java.net.ConnectException"));
        assertEquals("FauRemail", heard.get(3));
    }

    @Test
    public void getForumFoldsTheShareKeyOrBundlesTheLandingUrl() throws Exception {
        // This answer sets the share key cookie but has an empty body that XmlRpcResult cannot
        // read. The key is still folded into the landing URL and removed from the cookie store,
        // while the failed call bundles nothing.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "mobiquo_sharekey=abc"));
        client("get_forum").execute(CallMethod.SYNC);
        assertEquals(server.url("/") + "?share_key=abc", engine.landingUrl);
        assertNull(CommonUtil.getCookie(activity, "mobiquo_sharekey"));
        assertNull(engine.bundle.getString("landing_url"));
        // A readable get_forum answer puts the landing URL, still carrying the share key, into the
        // bundle.
        client("get_forum", "<value>1</value>").execute(CallMethod.SYNC);
        assertEquals(engine.landingUrl, engine.bundle.getString("landing_url"));
    }

    @Test
    public void cancelledClientsAndExecuteRequestHandNoAnswerOn() throws Exception {
        ForumXmlRpcClient client = client("get_config", "<value>1</value>");
        // A client cancelled before execute still sends its request, as the count of two requests
        // shows, but hands nothing to the listener.
        client.setCancelled(true);
        client.execute(CallMethod.SYNC);
        CommonUtil.saveShareKey(activity, "abc");
        // The 1.5 s header delay outlasts the timeouts of 1 given to this client, so the call
        // times out. The share key saved before it is still gone afterwards.
        server.enqueue(new MockResponse().setHeadersDelay(1500, TimeUnit.MILLISECONDS));
        client = client("get_config");
        client.setTimeouts(1, 1);
        client.executeRequest(CallMethod.SYNC);
        assertEquals(2, server.getRequestCount());
        assertTrue(heard.isEmpty());
        assertNull(CommonUtil.getCookie(activity, "mobiquo_sharekey"));
    }

    @Test
    public void answerOutside2xxShowsTheBlockDialogOnce() throws Exception {
        // The queue holds two 404s and then a value. The calls that get the 404s leave the flag
        // set, the dialog is shown only once, and the call that gets the value clears the flag.
        client("get_config", 404, 404, "<value>1</value>").execute(CallMethod.SYNC);
        client("get_config").execute(CallMethod.SYNC);
        // The dialog is posted to the main looper, so the test idles until it appears.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(NetworkBlockChecker.isBlocked(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        client("get_config").execute(CallMethod.SYNC);
        assertFalse(NetworkBlockChecker.isBlocked(activity));
    }
}
