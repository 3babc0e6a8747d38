/*
 * Sends the app's HTTP requests through Volley and loads images. Three request queues are created
 * lazily and kept in static fields. A general queue carries GET, POST, gzip and download requests,
 * an upload queue built on MultiPartStack carries multipart posts, and a download queue is used
 * only by the image loader, which pairs it with a DiskBitmapCache. The POST helpers that take a
 * parameter map add app_version, device_id and language to that map before queuing. Every request
 * builder except DownLoadFile sets a retry policy. Tags let cancelRequest drop requests from the
 * general queue, and cancelAllRequest tears that queue down so the next request builds a fresh
 * one.
 */
package com.oblanix.tasker.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.TableObjectRequest;
import com.android.volley.toolbox.Volley;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.common.SysUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequestUtil {
    /**
     * Each queue stays null until its getter first runs; only the general queue is ever set back
     * to null, by cancelAllRequest.
     */
    private static RequestQueue mVolleyQueue;
    private static RequestQueue mVolleyQueueUpload;
    private static RequestQueue mVolleyQueueDownload;
    private static ImageLoader mImageLoader;
    private static int REQUEST_TAG = 0XFF1100;
    private Context mContext;

    /**
     * Synchronized, so concurrent first calls create only one queue. The queue is built from the
     * application context rather than the passed one, so it holds no reference to a short-lived
     * screen.
     */
    private static synchronized RequestQueue getHttpQueue(Context mContext) {
        if (mVolleyQueue == null) {
            Context vContext = KMApplication.getInstance().getApplicationContext();
            mVolleyQueue = Volley.newRequestQueue(vContext);
        }
        return mVolleyQueue;
    }

    /**
     * Follows the same lazy pattern, but requests go through MultiPartStack; the multipart upload
     * helper is this queue's only caller.
     */
    private static synchronized RequestQueue getUploadQueue(Context mContext) {
        if (mVolleyQueueUpload == null) {
            Context vContext = KMApplication.getInstance().getApplicationContext();
            mVolleyQueueUpload = Volley.newRequestQueue(vContext, new MultiPartStack());
        }
        return mVolleyQueueUpload;

    }

    /**
     * A plain queue kept apart from the general one; only getImageLoader uses it.
     */
    private static synchronized RequestQueue getDownloadQueue(Context mContext) {
        if (mVolleyQueueDownload == null) {
            Context vContext = KMApplication.getInstance().getApplicationContext();
            mVolleyQueueDownload = Volley.newRequestQueue(vContext);
        }
        return mVolleyQueueDownload;
    }

    /**
     * Example: a 256 MB heap limit is 262144 KB, so this returns 32768; integer division rounds
     * any remainder down.
     */
    public static int getDefaultLruCacheSize() {
        // Max available VM memory, in kilobytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for the cache.
        final int cacheSize = maxMemory / 8;

        return cacheSize;
    }

    /**
     * Created only once, so the cache directory and size fixed by the first call are kept for
     * every later load, and the contexts passed on later calls are ignored.
     */
    private static synchronized ImageLoader getImageLoader(Context mContext) {
        if (mImageLoader == null) {
            int max_cache_size = getDefaultLruCacheSize();
            mImageLoader = new ImageLoader(getDownloadQueue(mContext),
                    new DiskBitmapCache(mContext.getCacheDir(), max_cache_size));
        }

        return mImageLoader;
    }

    /**
     * get String
     *
     * @param url      request address
     * @param listener response
     * @param error    error
     */
    public static void HttpRequestGetString(Context context, Uri.Builder url,
                                            Response.Listener<String> listener, Response.ErrorListener error) {
        StringRequest stringObjRequest = new StringRequest(Request.Method.GET,
                url.toString(), listener, error);
        // The first timeout is 10000 ms, with Volley's default of one retry and a backoff
        // multiplier of 1, so the retry waits 20000 ms.
        stringObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getHttpQueue(context).add(stringObjRequest);
    }

    /**
     * get
     *
     * @param url      request address
     * @param listener response
     * @param error    error
     */
    public static void HttpRequestGetJson(Context context, Uri.Builder url,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // The null body is cast to JSONObject so the compiler can choose between the constructor
        // overloads that take a JSONObject body or a String body.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET, url.toString(), (JSONObject) null, listener, error);
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getHttpQueue(context).add(jsonObjRequest);
    }

    /**
     * post
     *
     * @param tag      tag
     * @param context  context
     * @param loadurl  request address
     * @param listener response
     * @param error    error
     */
    public static void HttpRequest(String tag, Context context, String loadurl,
                                   JSONObject jsonrequest, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener error) {
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.POST, loadurl, jsonrequest, listener, error);
        // The first timeout is only 3000 ms, shorter than in the GET helpers; the default backoff
        // doubles it to 6000 ms for the retry.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // cancelRequest matches requests by this tag.
        jsonObjRequest.setTag(tag);
        getHttpQueue(context.getApplicationContext()).add(jsonObjRequest);
    }

    /**
     * post
     *
     * @param tag      tag
     * @param context  context
     * @param url      request address
     * @param listener response
     * @param error    error
     */
    public static void HttpRequest(String tag, Context context, String url,
                                   Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Writes into the caller's map and replaces any keys with these names. The map must
        // therefore be mutable, and the caller sees the added entries afterwards.
        params.put("app_version", SysUtils.getVersionName(context));
        params.put("device_id", SysUtils.getDeviceId(context));
        params.put("language", SysUtils.getSystemLanguage());
        TableObjectRequest jsonObjRequest = new TableObjectRequest(
                Request.Method.POST, url, params, listener, error);
        jsonObjRequest.setTag(tag);
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getHttpQueue(context).add(jsonObjRequest);
    }

    /**
     * post
     *
     * @param tag      tag
     * @param context  context
     * @param policy   policy
     * @param url      request address
     * @param listener response
     * @param error    error
     */
    public static void HttpRequest(String tag, Context context, DefaultRetryPolicy policy, String url,
                                   Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        params.put("app_version", SysUtils.getVersionName(context));
        params.put("device_id", SysUtils.getDeviceId(context));
        params.put("language", SysUtils.getSystemLanguage());
        TableObjectRequest jsonObjRequest = new TableObjectRequest(
                Request.Method.POST, url, params, listener, error);
        jsonObjRequest.setTag(tag);
        // The caller's policy is used as it is. A DefaultRetryPolicy counts its retries and grows
        // its timeout as it goes, so sharing one instance between requests shares that state.
        jsonObjRequest.setRetryPolicy(policy);
        getHttpQueue(context).add(jsonObjRequest);
    }

    /**
     * post zip
     *
     * @param tag      tag
     * @param context  context
     * @param policy   policy
     * @param url      request address
     * @param listener response
     * @param error    error
     */
    public static void HttpRequestGzip(String tag, Context context, DefaultRetryPolicy policy, String url,
                                       Map<String, String> params,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // The three fields are added before the request is built, so they are present whether the
        // request copies the map or keeps it.
        params.put("app_version", SysUtils.getVersionName(context));
        params.put("device_id", SysUtils.getDeviceId(context));
        params.put("language", SysUtils.getSystemLanguage());
        GzipObjectRequest jsonObjRequest = new GzipObjectRequest(
                Request.Method.POST, url, params, listener, error);
        jsonObjRequest.setTag(tag);
        jsonObjRequest.setRetryPolicy(policy);
        getHttpQueue(context).add(jsonObjRequest);
    }

    /**
     * post zip
     *
     * @param tag         tag
     * @param mContext    mContext
     * @param url         request address
     * @param normalParam normal param
     * @param listener    response
     * @param error       error
     */
    public static void HttpRequestGzip(String tag, Context mContext, String url,
                                       Map<String, String> normalParam, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener error) {
        normalParam.put("app_version", SysUtils.getVersionName(mContext));
        normalParam.put("device_id", SysUtils.getDeviceId(mContext));
        normalParam.put("language", SysUtils.getSystemLanguage());
        GzipObjectRequest jsonObjRequest = new GzipObjectRequest(
                Request.Method.POST, url, normalParam, listener, error);
        // Unlike the overload above, this one fixes the retry policy at a 10000 ms first timeout.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjRequest.setTag(tag);
        getHttpQueue(mContext).add(jsonObjRequest);

    }

    /**
     * post
     *
     * @param tag         tag
     * @param mContext    mContext
     * @param url         request address
     * @param fileParams  file params
     * @param normalParam normal param
     * @param listener    response
     * @param error       error
     */
    public static void HttpMultiPartRequst(String tag, Context mContext,
                                           Map<String, File> fileParams, Map<String, String> normalParam,
                                           String url, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener error) {
        // Multipart posts skip the app_version, device_id and language fields that the other POST
        // helpers add.
        MultiPartRequest multiPartStringRequest = new MultiPartRequest(
                Request.Method.POST, url, listener, error);

        // Files are added before string fields, each in its map's iteration order; neither map may
        // be null.
        for (Map.Entry<String, File> file : fileParams.entrySet()) {
            multiPartStringRequest.addFileUpload(file.getKey(),
                    file.getValue());
        }

        for (Map.Entry<String, String> data : normalParam.entrySet()) {
            multiPartStringRequest.addStringUpload(data.getKey(),
                    data.getValue());
        }

        multiPartStringRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multiPartStringRequest.setTag(tag);
        // Goes on the upload queue, so cancelRequest and cancelAllRequest, which act only on the
        // general queue, do not reach it.
        getUploadQueue(mContext).add(multiPartStringRequest);

    }

    public static void ImageLoad(Context mContext, String url,
                                 ImageLoader.ImageListener listener) {
        // Goes through the shared ImageLoader, so a repeated URL can be served from its
        // DiskBitmapCache instead of the network.
        getImageLoader(mContext).get(url, listener);
    }

    public static void cancelAllRequest(Context mContext) {
        if (mVolleyQueue != null) {
            // A filter that returns true matches every request, tagged or not.
            mVolleyQueue.cancelAll(new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });

            // Stopping the queue ends its dispatcher threads, and clearing the field makes the
            // next getHttpQueue call build a new queue; the upload and download queues are left
            // untouched.
            mVolleyQueue.stop();
            mVolleyQueue = null;
        }
    }

    public static void cancelRequest(String requestTag) {
        // Does nothing before the general queue exists or after cancelAllRequest. Volley matches
        // tags by reference, so the caller must pass the same String object that was given to
        // setTag, and a null tag throws IllegalArgumentException.
        if (mVolleyQueue != null) {
            Log.d("VolleyRequestUtil", "cancel request:" + requestTag);
            mVolleyQueue.cancelAll(requestTag);
        }
    }

    public static void clearCache() {
        if (mVolleyQueue != null) {
            // Clears only the general queue's cache; the image loader's DiskBitmapCache is
            // separate.
            mVolleyQueue.getCache().clear();
        }
    }

    public static void DownLoadFile(Context mContext, String url,
                                    String download_path, Response.Listener<String> listener,
                                    Response.ErrorListener error) {
        DownloadRequest downloadRequest = new DownloadRequest(url,
                download_path, listener, error);
        // Runs on the general queue, not the download queue, and sets no retry policy here, so
        // DownloadRequest's own policy applies.
        getHttpQueue(mContext).add(downloadRequest);
    }
}
