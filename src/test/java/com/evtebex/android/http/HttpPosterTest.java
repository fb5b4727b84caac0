/*
 * Exercises HttpPoster, SyncHttpPoster and FileUploader against a real local HttpServer. Its root
 * handler stores each request body in received and answers with the status and reply that each
 * test sets beforehand. Later contexts (/slow, /upload) take over their own paths. post() starts
 * an asynchronous post and pumps the main looper until a callback records the thread it ran on.
 * The tests then check which callback fired, on which thread, and with what text. The last two
 * tests send overlapping calls to show that each caller gets only its own reply.
 */
package com.evtebex.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtebex.android.model.ApiResult;
import com.evtebex.android.upload.FileUploader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The Robolectric runner provides the main Looper that the callbacks are posted to and that the
 * tests idle by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {
    private HttpServer server;
    /**
     * Written by the server's handler thread and read only after the callback has fired.
     */
    private String received;
    /**
     * The handler reads status and reply on every request, so a test must set both before it
     * posts.
     */
    private int status;
    private String reply;

    private ApiResult success;
    private String failure;
    /**
     * Stays null until a callback runs; post() uses it as its done signal.
     */
    private Thread callbackThread;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with getAddress().
        // Backlog 0 means the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/" matches every path without a more specific context, so /v1/x and /fast land here.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) body.write(buf, 0, n);
            received = body.toString("UTF-8");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The byte length, not the character count, is sent, since the replies hold multi-byte
            // text.
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        // A cached pool runs requests in parallel; with a single thread, the blocked /slow handler
        // would stall the /fast request and the sync test would hang.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, idling the main looper each round so that a
     * callback posted there runs. If no callback comes, it returns quietly and the assertions fail
     * on nulls.
     */
    private void post(String params) throws InterruptedException {
        HttpPoster.post("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/x", params, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                success = result;
                callbackThread = Thread.currentThread();
            }

            @Override
            public void onFailure(String flag) {
                failure = flag;
                callbackThread = Thread.currentThread();
            }
        });
        for (int i = 0; i < 100 && callbackThread == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void code200CallsOnSuccessOnTheMainThreadWithTheWholeBody() throws Exception {
        status = 200;
        // a long reply, so that multi-byte characters straddle the 8192-byte reads
        StringBuilder text = new StringBuilder();
        // 5000 pairs of three-byte characters make about 30000 bytes, several read blocks long.
        for (int i = 0; i < 5000; i++) text.append("美业");
        reply = "{\"code\":200,\"data\":\"" + text + "\"}";
        post("member_mobile=13800000000&time=1");

        assertEquals("member_mobile=13800000000&time=1", received);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
        assertTrue(success.success);
        // The success message is the whole raw body, not just its data field.
        assertEquals(reply, success.message);
        assertNull(failure);
    }

    @Test
    public void otherJsonCodeCallsOnFailureWithTheBody() throws Exception {
        status = 200;
        // HTTP 200 with a JSON code other than 200 still goes to onFailure, with the raw body as
        // the flag.
        reply = "{\"code\":400,\"message\":\"密码错误\"}";
        post("a=b");

        assertNull(success);
        assertEquals(reply, failure);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void httpStatusOtherThan200CallsOnFailureWithTheStatus() throws Exception {
        // A non-200 status fails with the status as text, here "500", whatever the body is.
        status = 500;
        reply = "oops";
        post("a=b");

        assertNull(success);
        assertEquals("500", failure);
    }

    @Test
    public void aBodyThatIsNotJsonCallsOnFailure() throws Exception {
        status = 200;
        reply = "<html>busy</html>";
        post("a=b");

        assertNull(success);
        // Passing failure as the assertion message shows the actual text if it lacks "JSON".
        assertTrue(failure, failure.contains("JSON"));
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void twoSyncPostsAtOnceEachGetTheirOwnResult() throws Exception {
        // The slow handler signals that it has arrived, then holds its reply until the fast post
        // is done. The fast post therefore runs fully while the slow one is open.
        final CountDownLatch slowArrived = new CountDownLatch(1);
        final CountDownLatch fastDone = new CountDownLatch(1);
        server.createContext("/slow", exchange -> {
            slowArrived.countDown();
            try {
                fastDone.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] out = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        // /fast falls to the root handler, which answers 500 "oops", so the two requests get
        // different results.
        status = 500;
        reply = "oops";
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final ApiResult[] slow = new ApiResult[1];
        // The slow post runs on its own thread; the array lets the lambda hand its result back.
        Thread first = new Thread(() -> slow[0] = SyncHttpPoster.postSync(base + "/slow", "a=1"));
        first.start();
        slowArrived.await();
        ApiResult fast = SyncHttpPoster.postSync(base + "/fast", "a=2");
        fastDone.countDown();
        first.join();

        // The slow caller gets its own 200 body although the fast 500 reply finished in between.
        assertTrue(slow[0].success);
        assertEquals("{\"code\":200}", slow[0].message);
        assertFalse(fast.success);
    }

    /**
     * Collects success bodies as they come, prefixes failures with "failed ", and ignores
     * progress.
     */
    private static FileUploader.UploadListener into(final List<String> replies) {
        return new FileUploader.UploadListener() {
            public void onProgress(int progress) {
            }

            public void onSuccess(String response) {
                replies.add(response);
            }

            public void onFailure(String response) {
                replies.add("failed " + response);
            }
        };
    }

    @Test
    public void twoUploadsAtOnceEachReportToTheirOwnListenerAndReturnNoStaleReply() throws Exception {
        server.createContext("/upload", exchange -> {
            // The \A delimiter makes next() return the whole body. The reply names the file whose
            // text was found, so each reply shows which upload it answers.
            String body = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] out = (body.contains("picture A") ? "{\"data\":\"a.jpg\"}" : "{\"data\":\"b.jpg\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        // The uploads take an Activity, and its cache dir holds the two small files.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        File a = new File(activity.getCacheDir(), "a.jpg");
        File b = new File(activity.getCacheDir(), "b.jpg");
        try (FileWriter w = new FileWriter(a)) { w.write("picture A"); }
        try (FileWriter w = new FileWriter(b)) { w.write("picture B"); }
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        FileUploader.upload(activity, a.getPath(), url, into(first));
        FileUploader.upload(activity, b.getPath(), url, into(second));
        // Same 5 s poll as post(), until both listeners have one entry.
        for (int i = 0; i < 100 && first.size() + second.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each list holds exactly its own reply and no failure, so the listeners were not crossed.
        assertEquals("[{\"data\":\"a.jpg\"}]", first.toString());
        assertEquals("[{\"data\":\"b.jpg\"}]", second.toString());

        assertNull(FileUploader.upload(activity, a.getPath(), url, into(first))); // its reply is yet to come
        // Waits for the third reply, so that it arrives before @After stops the server.
        for (int i = 0; i < 100 && first.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
