/*
 * Sends requests through HttpTask against a MockWebServer on loopback, with the "http" key in
 * ConfFactory mapped to HttpExec before each test. run starts a task whose CIMHttp listener
 * appends "success" or "failed" plus the status code to heard. It then pumps the main looper until
 * a new entry appears or ten seconds pass. The tests check the request line, headers, form body,
 * cookie carry-over and multipart upload, and the failure path for a 500 and for a closed port.
 */
package com.zaldavan.orm.base.http;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.http.CIMHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpTask through HttpExec (the "http" implementation cipWidget names) against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private MockWebServer server;
    private Activity activity;
    /**
     * Synchronized because the listener may add to it from a thread other than the one polling its
     * size.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void resetSingletons() throws Exception {
        // Drops ConfFactory, HttpFactory and the cached clients, so the next test does not reuse
        // objects holding this test's activity.
        TestSupport.resetSingletons();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The mapping must be in place before any HttpTask is created, as each test's requests go
        // through HttpExec.
        ConfFactory.getInstance(activity).addKeyValue(
                Collections.singletonMap("http", "com.zaldavan.orm.lib.cibase.http.HttpExec"));
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private HttpBean run(HttpBean bean) throws Exception {
        // The size before the call lets the loop wait for this task's own callback, not one heard
        // earlier in the test.
        final int before = heard.size();
        new HttpTask(bean, new CIMHttp() {
            @Override
            public void onHttpExecuteSuccess(HttpBean httpBean, Object tag) {
                heard.add("success " + httpBean.getStatusCode());
            }

            @Override
            public void onHttpExecuteFailed(HttpBean httpBean, Object tag) {
                // The super call keeps the base failure handling; the failure test reads the error
                // toast that appears after a failed request.
                super.onHttpExecuteFailed(httpBean, tag);
                heard.add("failed " + httpBean.getStatusCode());
            }
        }, activity);
        // A ten second deadline: if no callback comes, run returns and the test's assertions fail
        // instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (heard.size() == before && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main looper, such as the callback, while the
            // sleep gives the request time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return bean;
    }

    @Test
    public void getAndFormPostReachTheServerWithTheAppHeadersAndCookiesCarryOver() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":1}").addHeader("Set-Cookie", "sid=abc; Path=/"));
        server.enqueue(new MockResponse().setBody("done"));
        HttpBean get = new HttpBean();
        get.setPost(false);
        // The URL already carries a query, so the arg is appended with "&": the server sees
        // "/list?page=1&size=10".
        get.setBaseUrl(server.url("/list?page=1").toString());
        get.setArgs("size", "10");
        run(get);
        assertEquals(1, get.getResponseJson().optInt("ok"));

        HttpBean post = new HttpBean();
        post.setPost(true);
        post.setBaseUrl(server.url("/save").toString());
        // Form encoding turns the space into "+", giving the body "name=a+b".
        post.setArgs("name", "a b");
        run(post);
        assertEquals("[success 200, success 200]", heard.toString());
        assertEquals("done", post.getResponsetext());

        RecordedRequest first = server.takeRequest();
        assertEquals("GET", first.getMethod());
        assertEquals("/list?page=1&size=10", first.getPath());
        assertNotNull(first.getHeader("User-Agent"));
        assertNotNull(first.getHeader("Accept-Language"));
        RecordedRequest second = server.takeRequest();
        assertEquals("POST", second.getMethod());
        assertEquals("name=a+b", second.getBody().readUtf8());
        // The Set-Cookie from the first response comes back on the POST as just its name and
        // value, without the Path attribute.
        assertEquals("sid=abc", second.getHeader("Cookie"));

        File report = File.createTempFile("report", ".txt");
        Files.write(report.toPath(), "numbers".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("got"));
        HttpBean upload = new HttpBean();
        upload.setPost(true);
        upload.setBaseUrl(server.url("/upload").toString());
        // With a file in getFileData the POST is sent as multipart/form-data, the part named "doc"
        // carrying the file's own name.
        upload.getFileData().add(new Pair<String, File>("doc", report));
        run(upload);
        RecordedRequest third = server.takeRequest();
        assertTrue(third.getHeader("Content-Type"), third.getHeader("Content-Type").startsWith("multipart/form-data;"));
        assertTrue(third.getBody().readUtf8().contains("form-data; name=\"doc\"; filename=\"" + report.getName() + "\""));
    }

    @Test
    public void aServerErrorOrAClosedPortFailsWithTheErrorNotice() throws Exception {
        // A 500 response is reported to onHttpExecuteFailed with status 500, and the error notice
        // is shown as a toast.
        server.enqueue(new MockResponse().setResponseCode(500));
        HttpBean broken = new HttpBean();
        broken.setBaseUrl(server.url("/x").toString());
        run(broken);
        TextView text = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResUtils.getRes(activity).getResIdID("textView"));
        assertEquals(ResUtils.getRes(activity).getString("cw_http_error"), text.getText().toString());

        String closed = server.url("/y").toString();
        // Once the server is shut down its port refuses connections; only the "failed" prefix is
        // asserted because no status code is checked for it.
        server.shutdown();
        HttpBean unreachable = new HttpBean();
        unreachable.setBaseUrl(closed);
        run(unreachable);
        assertEquals("failed 500", heard.get(0));
        assertTrue(heard.get(1).startsWith("failed"));
    }
}
