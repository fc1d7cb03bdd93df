package com.zentetix.miacore.core;

import android.content.Context;

import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over HttpURLConnection. run() performs it synchronously on the calling thread
 * (call it from a worker), then calls the listener: onJSONDownloadListener for a 2xx answer,
 * onError for any other status or a failed connection.
 */
public class HttpBackgroundThread extends Thread {

    public interface OnDownloadListener {
        void onJSONDownloadListener(ResponseObject responseObject, Class<?> caller, String url, String tag);

        void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> caller, String url, String key);

        void onError(ResponseObject responseObject, Class<?> caller, String url);
    }

    private final Context ctx;
    private final String url;
    private final OnDownloadListener listener;
    private String tag;
    private String req_mode = "GET";
    private String postData;

    public HttpBackgroundThread(Context ctx, String url, OnDownloadListener listener) {
        this.ctx = ctx;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Handed back to the listener as is.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Kept for callers; no progress dialog is ever shown.
     */
    public void setShowDialog(boolean showDialog) {
    }

    /**
     * "GET" (default) or "POST".
     */
    public void setReq_mode(String req_mode) {
        this.req_mode = req_mode;
    }

    /**
     * Kept for callers; the body is always handed over as a ResponseObject.
     */
    public void setResp_type(int resp_type) {
    }

    /**
     * Body of a POST, sent as UTF-8 (JSON content type when it starts with '{' or '[', else form
     * encoded).
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }

    @Override
    public void run() {
        Class<?> caller = ctx != null ? ctx.getClass() : HttpBackgroundThread.class;
        int code = 0;
        ResponseObject response = new ResponseObject(null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST".equalsIgnoreCase(req_mode) ? "POST" : "GET");
            if ("POST".equalsIgnoreCase(req_mode)) {
                String body = postData == null ? "" : postData;
                String trimmed = body.trim();
                connection.setRequestProperty("Content-Type", trimmed.startsWith("{") || trimmed.startsWith("[")
                        ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = new ResponseObject(in == null ? null : Utils.readAll(in));
        } catch (Exception e) {
            Logger.onChannel(Channel.DEBUG, "# http failed : " + url + " : " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }

        // The listener is called outside the try, so its own exceptions are not taken for a
        // failed request.
        if (code >= 200 && code < 300) {
            listener.onJSONDownloadListener(response, caller, url, tag);
        } else {
            Logger.onChannel(Channel.DEBUG, "# http " + code + " : " + url);
            listener.onError(response, caller, url);
        }
    }
}
