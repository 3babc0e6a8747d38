/*
 * Sends each request with only an "Accept-Encoding: gzip" header. When the answer's
 * Content-Encoding mentions gzip, body unpacks the bytes before returning them; otherwise the raw
 * bytes pass through unchanged.
 */
package com.oblanix.tasker.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.TableObjectRequest;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A form request that asks the server for a gzip-compressed answer and unpacks it.
 */
public class GzipObjectRequest extends TableObjectRequest {

    public GzipObjectRequest(int method, String url, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map means Accept-Encoding is the only header this class supplies.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    protected byte[] body(NetworkResponse response) throws UnsupportedEncodingException {
        // A missing header map or header counts as an uncompressed answer.
        String encoding = response.headers == null ? null : response.headers.get("Content-Encoding");
        if (encoding == null || !encoding.contains("gzip")) {
            return response.data;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(response.data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // An IOException here means a truncated or corrupt gzip stream. It is rethrown as
            // UnsupportedEncodingException, the only checked type this signature allows, and keeps
            // the original message.
            throw new UnsupportedEncodingException("bad gzip body: " + e.getMessage());
        }
    }
}
