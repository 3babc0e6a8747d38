package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request that sends its parameters as a form (application/x-www-form-urlencoded) and answers
 * with the JSON object the server returns.
 */
public class TableObjectRequest extends Request<JSONObject> {
    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;

    public TableObjectRequest(int method, String url, Map<String, String> params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    /** A value that is not known (null, e.g. no device id) goes as an empty field. */
    @Override
    protected Map<String, String> getParams() {
        if (mParams != null) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (e.getValue() == null) {
                    e.setValue("");
                }
            }
        }
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(body(response), HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /** The body bytes as received. */
    protected byte[] body(NetworkResponse response) throws UnsupportedEncodingException {
        return response.data;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
