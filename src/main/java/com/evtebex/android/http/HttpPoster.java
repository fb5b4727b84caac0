package com.evtebex.android.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evtebex.android.model.ApiResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    public static ApiResult result;
    /**
     * Returns at once. The request runs on a new thread and the callback is posted back to the
     * main thread, so it may touch the UI.
     */
    public static void post(final String url, final String params, final ResponseCallback listener) {
        final ResponseCallback callback = onMainThread(listener);
        Log.d("data", "url >>> " + url + "\n" + "params >>> " + params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = HttpPoster.result = new ApiResult(); // this request's own result, also kept in the shared field
                HttpURLConnection conn = null;
                try {
                    URL requestUrl = new URL(url);
                    conn = (HttpURLConnection) requestUrl.openConnection();
                    conn.setRequestMethod("POST");
                    // Both timeouts are 5 seconds. A timeout throws, and the catch below reports
                    // it through onFailure.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    OutputStream outputStream = conn.getOutputStream();
                    BufferedOutputStream out = new BufferedOutputStream(outputStream);
                    byte[] data = params.getBytes("UTF-8");
                    out.write(data);
                    out.flush();
                    outputStream.close();
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        String backInfo = readStream(is);

                        result.success = false;
                        result.message = backInfo;
                        // The body must be a JSON object. If parsing fails, the exception is
                        // caught below and onFailure gets it. A missing "code" reads as 0 and
                        // fails.
                        int code = JSON.parseObject(result.message).getIntValue("code");
                        if(code == 200){
                            result.success = true;
                            Log.d("data","backInfo:"+result.message);
                            callback.onSuccess(result);
                        }else {
                            Log.d("data", "response code !=200");
                            result.success = false;
                            // An HTTP 200 with a JSON code other than 200 passes the whole body as
                            // the flag.
                            callback.onFailure(result.message);
                        }
                    } else {
                        Log.d("data", "response code !=200");
                        result.success = false;
                        // A non-200 HTTP status is passed as text, e.g. "500".
                        callback.onFailure(conn.getResponseCode()+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads to the end in 8192-byte chunks, then decodes the whole body once as UTF-8.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        BufferedInputStream in = new BufferedInputStream(inputStream);
        byte[] data = new byte[8192];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = in.read(data)) != -1) {
            bos.write(data, 0, len);
        }
        inputStream.close();
        in.close();
        return bos.toString("UTF-8");
    }

    /** Wraps the callback so that both of its methods run on the main thread. */
    private static ResponseCallback onMainThread(final ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new ResponseCallback() {
            @Override
            public void onSuccess(final ApiResult result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final String flag) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(flag);
                    }
                });
            }
        };
    }


}
