package com.evtebex.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtebex.android.model.ApiResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {
    private HttpServer server;
    private String received;
    private int status;
    private String reply;

    private ApiResult success;
    private String failure;
    private Thread callbackThread;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) body.write(buf, 0, n);
            received = body.toString("UTF-8");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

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
        for (int i = 0; i < 5000; i++) text.append("美业");
        reply = "{\"code\":200,\"data\":\"" + text + "\"}";
        post("member_mobile=13800000000&time=1");

        assertEquals("member_mobile=13800000000&time=1", received);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
        assertTrue(success.success);
        assertEquals(reply, success.message);
        assertNull(failure);
    }

    @Test
    public void otherJsonCodeCallsOnFailureWithTheBody() throws Exception {
        status = 200;
        reply = "{\"code\":400,\"message\":\"密码错误\"}";
        post("a=b");

        assertNull(success);
        assertEquals(reply, failure);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void httpStatusOtherThan200CallsOnFailureWithTheStatus() throws Exception {
        status = 500;
        reply = "oops";
        post("a=b");

        assertNull(success);
        assertEquals("500", failure);
    }
}
