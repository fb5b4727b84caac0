/*
 * Sends a POST body over HttpURLConnection and blocks until the reply is read. It returns an
 * ApiResult holding success and the GBK-decoded body when the status is 200. Each call also stores
 * its result in the static field, so the field holds whichever call started last.
 */
package com.evtebex.android.http;

import android.util.Log;

import com.evtebex.android.model.ApiResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SyncHttpPoster {
    public static ApiResult result;

    /**
     * Blocks for up to the 5-second connect and read timeouts. Android throws on network use from
     * the main thread, so this must run on a worker thread.
     */
    public static ApiResult postSync(String url, String params) {
        ApiResult result = SyncHttpPoster.result = new ApiResult(); // this call's own result, also kept in the shared field
        HttpURLConnection conn = null;
        try {
            java.net.URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            // Encodes the body with the platform default charset.
            outputStream.write(params.getBytes());
            outputStream.flush();
            outputStream.close();

            int responseCode = conn.getResponseCode();
            // HttpURLConnection throws here for status 400 and above, so those responses end in
            // the catch. The else branch sees only other non-200 codes.
            InputStream in = conn.getInputStream();
            String backInfo = readStream(in);
            Log.d("xm", "respon:" + responseCode + " \nback data:" + backInfo.toString());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                result.success = true;
                result.message = backInfo;
                Log.d("xm", "flag:" + result.success);
            } else {
                Log.d("xm", "response code !=200");
            }
            Log.d("xm", "send server flag:" + result.success);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The result is never null. On any failure, success and message stay as the new ApiResult
        // set them.
        return result;
    }

    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[8192];
        int len = 0;
        while ((len = inputStream.read(data)) != -1) {
            bos.write(data, 0, len);
        }
        inputStream.close();
        String backData = new String(bos.toByteArray(), "GBK");
        bos.close();
        return backData;
    }
}
