/*
 * Posts a local file as multipart form data with AsyncHttpClient and reports progress, success and
 * failure to an UploadListener. Every call overwrites the static activity, listener, response and
 * progress fields, so concurrent uploads share them. The request runs asynchronously and upload
 * returns before any callback.
 */
package com.evtebex.android.upload;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.util.Preferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

public class FileUploader {
    private static Activity activity;
    private static String response;
    private static UploadListener listener;
    private static int progress;
    private static String logTag = "xm";

    public interface UploadListener {
        void onProgress(int progress);

        void onSuccess(String response);

        void onFailure(String response);
    }

    /**
     * The returned value is always null, so callers get the reply only through progressListener.
     */
    public static String upload(Activity activity, String fileName, String postURL, final UploadListener progressListener) {
        //1 给参数赋值
        FileUploader.activity = activity;
        FileUploader.listener = progressListener;

        //2 判断文件是否存在
        File file = new File(fileName);
        // A missing file and an empty file both have length 0, so both end in the "file does not
        // exist" toast and no request is sent.
        if (file.length() > 0) {
            System.out.println("文件找到！");
            Log.d(logTag, "find file: ");

            //3 创建上传头文件
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            try {
                //RequestParams (String key, File file) 将指定的文件上传到服务器，对应追加一条key/value
                params.put("upload", file);
                // The time and the stored "token" preference go as form fields. An absent token is
                // sent as the empty string that Preferences returns by default.
                params.put("time", TimeUtils.currentTimestamp());
                params.put("token", Preferences.getInstance(FileUploader.activity).getString("token"));
                // This value is sent to the server as a form field next to the file.
                params.put("timeout", 20000);//设置超时
                //打印log
                Log.d(logTag, "postFile: url:" + postURL);
                Log.d(logTag, "postFile: " + "upload=" + file + "&" + "time=" + TimeUtils.currentTimestamp() + "&timeout=20000");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d(logTag, "FileNotFoundException: " + e);
            }


            //4 网络操作
            client.post(postURL, params, new TextHttpResponseHandler() {//TextHttpResponseHandler：返回的是字符串

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d(logTag, "onFailure:" + responseString);
                    // The static response field keeps only the reply from whichever upload
                    // finished last.
                    response = responseString;
                    progressListener.onFailure(responseString);

                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d(logTag, "onSuccess:" + responseString);
                    response = responseString;
                    progressListener.onSuccess(responseString);

                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // 获取当前上传进度
                    progress = (int) (bytesWritten * 1.0 / totalSize * 100);
                    Log.i(logTag, "onProgress: " + progress + " % ");
                    progressListener.onProgress(progress);

                }
            });
        } else {
            Toast.makeText(FileUploader.activity, "文件不存在", Toast.LENGTH_SHORT).show();
        }

        // The post ends after this returns, so its reply reaches only the listener.
        return null;
    }
}
