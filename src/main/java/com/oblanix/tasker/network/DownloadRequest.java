/*
 * Issues a GET whose parse step writes the raw response bytes to the given local path and delivers
 * that path to the listener. Missing parent folders are created first. Any IOException while
 * writing becomes a ParseError for the error listener instead of a success.
 */
package com.oblanix.tasker.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a URL into a local file and answers with the file's path.
 */
public class DownloadRequest extends Request<String> {
    private final String mLocalPath;
    private final Response.Listener<String> mListener;

    public DownloadRequest(String url, String localPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mLocalPath = localPath;
        mListener = listener;
        // The body ends up in the file, so keeping it in Volley's response cache as well is not
        // wanted.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            File file = new File(mLocalPath);
            // A bare file name has no parent, so there is no folder to create.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(response.data);
            } finally {
                // The stream is closed even when the write throws, and the exception still reaches
                // the catch below.
                out.close();
            }
            // The null cache entry matches the disabled caching.
            return Response.success(mLocalPath, null);
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String localPath) {
        mListener.onResponse(localPath);
    }
}
