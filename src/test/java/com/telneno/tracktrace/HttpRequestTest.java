/*
 * Robolectric tests for the HttpRequest builder, run against a MockWebServer. Every request is
 * made through the request helper. It queues one answer and points the builder at the server's
 * /api path with the shared listener. The listener writes each callback into calls as one string
 * and each progress report into progress. Answers arrive asynchronously, so each test waits with
 * awaitCalls for a count of entries before asserting. The server replays queued answers and
 * records sent requests in the order they arrive.
 */
package com.telneno.tracktrace;

import android.app.Activity;

import com.telneno.tracktrace.service.okhttp.HttpParams;
import com.telneno.tracktrace.service.okhttp.HttpRequest;
import com.telneno.tracktrace.service.okhttp.ResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.telneno.tracktrace.TestSupport.await;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    /**
     * Started in setUp and shut down in tearDown, so each test begins with an empty answer queue
     * and an empty request record.
     */
    final MockWebServer server = new MockWebServer();
    final List<String> calls = new ArrayList<>();
    final List<Long> progress = new ArrayList<>();
    Activity activity;

    /**
     * Success entries carry the code and the body, failure entries only the code, and cache
     * entries only the body, so tests compare whole strings such as "success 201 made".
     */
    final ResponseListener listener = new ResponseListener() {
        @Override
        public void successfully(String tag, int code, Headers headers, String body) {
            calls.add("success " + code + " " + body);
        }

        @Override
        public void failure(String tag, int code, Headers headers, String body) {
            calls.add("failure " + code);
        }

        @Override
        public void cache(String tag, String body) {
            calls.add("cache " + body);
        }

        @Override
        public void progress(long written, long total, float percent) {
            progress.add(written);
        }
    };

    @Before
    public void setUp() throws IOException {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    HttpRequest.Builder request(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        return new HttpRequest.Builder().with(activity).load(server.url("/api").toString()).callback(listener);
    }

    /**
     * The count is cumulative within a test, so the second request waits for 2 and the third for
     * 3.
     */
    void awaitCalls(int count) {
        await(() -> calls.size() >= count);
    }

    @Test
    public void getWithTokenHeaderAnswersTheBody() throws Exception {
        // tokenHeader sends an Authorization header made of "token", a space and the given value.
        request(200, "{\"ok\":1}").tokenHeader("abc").method(HttpRequest.HttpMethod.GET).build();
        awaitCalls(1);
        assertEquals("success 200 {\"ok\":1}", calls.get(0));
        RecordedRequest sent = server.takeRequest();
        assertEquals("GET", sent.getMethod());
        assertEquals("token abc", sent.getHeader("Authorization"));
    }

    @Test
    public void formPostPutAndDeleteSendTheParams() throws Exception {
        // Each request is awaited before the next is built, so the server records POST, DELETE and
        // then PUT in that order. All three carry form-encoded params in their bodies, and a
        // request built without tokenHeader sends no Authorization header.
        request(200, "").method(HttpRequest.HttpMethod.POST).params(new HttpParams().addPart("a", 1).addPart("b", "two")).build();
        awaitCalls(1);
        request(200, "").method(HttpRequest.HttpMethod.DELETE).params(new HttpParams().addPart("id", 7)).build();
        awaitCalls(2);
        request(200, "").method(HttpRequest.HttpMethod.PUT).params(new HttpParams().addPart("id", 8)).build();
        awaitCalls(3);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("a=1&b=two", post.getBody().readUtf8());
        RecordedRequest delete = server.takeRequest();
        assertEquals("DELETE", delete.getMethod());
        assertEquals("id=7", delete.getBody().readUtf8());
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        assertEquals("id=8", put.getBody().readUtf8());
        assertNull(post.getHeader("Authorization"));
    }

    @Test
    public void uploadReportsProgressUpToTheFileSize() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // 5000 zero bytes need more than one 2048-byte segment, so several progress reports come
        // before the final one of 5000.
        Files.write(file.toPath(), new byte[5000]);
        // postImage sends a multipart body that holds the file under its own name, together with
        // the form params.
        request(200, "done").postImage("image", file).params(new HttpParams().addPart("note", "x")).build();
        awaitCalls(1);
        assertEquals(Long.valueOf(5000), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1);
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("name=\"note\""));
    }

    @Test
    public void customSuccessAndErrorCodesPickTheCallback() {
        // customStatusCode sets the code that counts as success: with 201, an answer of 201 is a
        // success and a plain 200 becomes a failure.
        request(201, "made").customStatusCode(201).build();
        awaitCalls(1);
        request(200, "plain").customStatusCode(201).build();
        awaitCalls(2);
        assertEquals("success 201 made", calls.get(0));
        assertEquals("failure 200", calls.get(1));

        // customErrorCallback takes over only the code it lists: a 418 goes to the custom lambda,
        // while a 500 still reaches the listener's failure method.
        request(418, "").customErrorCallback((tag, code, headers, body, progress, activity) -> calls.add("custom " + code), null, 418).build();
        awaitCalls(3);
        request(500, "").customErrorCallback((tag, code, headers, body, progress, activity) -> calls.add("custom " + code), null, 418).build();
        awaitCalls(4);
        assertEquals("custom 418", calls.get(2));
        assertEquals("failure 500", calls.get(3));
    }

    @Test
    public void transportFailureIsCodeZero() throws IOException {
        // The URL is taken before shutdown, so the request goes to a port where nothing is
        // listening; a failed connection reports code 0.
        String url = server.url("/gone").toString();
        server.shutdown();
        new HttpRequest.Builder().with(activity).load(url).callback(listener).build();
        awaitCalls(1);
        assertEquals("failure 0", calls.get(0));
    }

    @Test
    public void cachedGetAnswersFromTheCacheOnTheNextRequest() {
        // The second cached request waits for 3 entries because it answers twice, once from the
        // cache with the earlier body and once from the server with the new body; contains is used
        // because the order is not fixed.
        request(200, "[1,2,3]").cache().build();
        awaitCalls(1);
        request(200, "[4]").cache().build();
        awaitCalls(3);
        assertTrue(calls.contains("cache [1,2,3]"));
        assertTrue(calls.contains("success 200 [4]"));
    }
}
