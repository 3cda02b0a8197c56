/*
 * Sends cipNetData requests to a MockWebServer and reads back what the page got on cbRequest.
 * request passes cache type, method, params and headers through and then settles the page until an
 * answer shows up; answers cuts each recorded callback script into its status and body. The tests
 * expect cache type "1" to hand back the server's answer, including a 500, "2" to answer a repeat
 * from the cache with 304, and "3" to fall back to the cache with 304 when the server fails. Local
 * data set with setLocalData is read back with getLocalData.
 */
package com.zaldavan.orm.lib.ci.plugin;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * cipNetData requests with their cache modes, and the page's local data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class NetDataTest {
    private CIWebView view;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.resetSingletons();
    }

    /** The (status, body) answers the page got on cbRequest, in order. */
    private static List<String> answers() {
        List<String> out = new ArrayList<String>();
        for (String s : RecordingWebView.SCRIPTS) {
            if (s.startsWith("javascript:if(typeof cipNetData.cbRequest ")) {
                // The arguments start 10 characters after the index of "cbRequest(", which is that
                // word's length; for ...cbRequest('x','y','200','v1');... the split gives 'x, y,
                // 200 and v1');..., so the answer is "200 v1".
                String args = s.substring(s.indexOf("cbRequest(") + 10);
                String[] parts = args.split("','");
                out.add(parts[2] + " " + parts[3].substring(0, parts[3].indexOf("')")));
            }
        }
        return out;
    }

    private void request(String cacheType, String method, String params, String headers) throws Exception {
        PagePlayer.call(view, "cipNetData", "request", server.url("/api").toString(), "orders", cacheType, "0",
                method, params, headers);
        // Settles up to 20 times while no answer is recorded, then once more after the first
        // answer arrives.
        for (int i = 0; i < 20 && answers().isEmpty(); i++) PagePlayer.settle();
        PagePlayer.settle();
    }

    @Test
    public void getAndPostCarryParamsAndHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("posted"));
        request("1", "get", "{\"q\":\"tea\"}", "{\"X-Shop\":\"7\"}");
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("tea", get.getRequestUrl().queryParameter("q"));
        assertEquals("7", get.getHeader("X-Shop"));
        RecordingWebView.SCRIPTS.clear();
        request("1", "post", "{\"item\":{\"id\":3}}", null);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        // A nested JSON object is form-encoded with bracket keys, so {"item":{"id":3}} becomes
        // item[id]=3, sent percent-encoded; answers shows only the POST because scripts were
        // cleared after the GET.
        assertEquals("item%5Bid%5D=3", post.getBody().readUtf8());
        assertEquals("[200 posted]", answers().toString());
    }

    @Test
    public void cacheFirstAnswersFromTheCacheThenTheServer() throws Exception {
        server.enqueue(new MockResponse().setBody("v1"));
        // The first cache-first request finds nothing cached and gets the server's v1 with 200;
        // the second is answered from the cache as 304 v1, although v2 was queued.
        request("2", "get", null, null);
        assertEquals("[200 v1]", answers().toString());
        RecordingWebView.SCRIPTS.clear();
        server.enqueue(new MockResponse().setBody("v2"));
        request("2", "get", null, null);
        assertEquals("[304 v1]", answers().toString());
    }

    @Test
    public void aFailedRequestFallsBackToTheCacheWhenAsked() throws Exception {
        server.enqueue(new MockResponse().setBody("saved"));
        request("3", "get", null, null);
        RecordingWebView.SCRIPTS.clear();
        // Under cache type 3 a 500 yields the cached "saved" as 304; under type 1 the page gets
        // 500 with an empty body rather than the server's "broken".
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        request("3", "get", null, null);
        assertEquals("[304 saved]", answers().toString());
        RecordingWebView.SCRIPTS.clear();
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        request("1", "get", null, null);
        assertEquals("[500 ]", answers().toString());
    }

    @Test
    public void localDataIsKeptAndReset() throws Exception {
        PagePlayer.call(view, "cipNetData", "setLocalData", "draft", "hello");
        PagePlayer.settle();
        PagePlayer.call(view, "cipNetData", "getLocalData", "draft");
        PagePlayer.settle();
        // The whole script is matched, including the typeof guard that calls cbGetLocalData only
        // if the page defines it.
        assertTrue(RecordingWebView.SCRIPTS.toString(), RecordingWebView.SCRIPTS.contains(
                "javascript:if(typeof cipNetData.cbGetLocalData === 'function'){cipNetData.cbGetLocalData('hello');}else{};"));
        // setLocalData with a key but no value is reported as a console.error.
        PagePlayer.call(view, "cipNetData", "setLocalData", "draft");
        assertTrue(RecordingWebView.SCRIPTS.toString().contains("console.error('cipNetData.setLocalData : "));
    }
}
