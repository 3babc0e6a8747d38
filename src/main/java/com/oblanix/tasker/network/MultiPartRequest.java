/*
 * Collects named text fields and files, then builds a multipart/form-data body in getBody. All
 * text parts are written first, then each file part with its full contents, then the closing
 * boundary. The whole body is assembled in memory. The content-type header and the body both use
 * the one BOUNDARY constant.
 */
package com.oblanix.tasker.network;

import com.android.volley.Response;
import com.android.volley.toolbox.TableObjectRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data upload of files and text fields; the server answers with JSON.
 */
public class MultiPartRequest extends TableObjectRequest {
    /**
     * This is computed once when the class loads, from the clock, and every instance shares it.
     * The header and the body agree because both read this single constant.
     */
    private static final String BOUNDARY = "----KMMultiPart" + Long.toHexString(System.currentTimeMillis());

    /**
     * LinkedHashMap keeps the order parts were added. Adding a name again replaces its value but
     * keeps its first position.
     */
    private final Map<String, File> mFiles = new LinkedHashMap<String, File>();
    private final Map<String, String> mStrings = new LinkedHashMap<String, String>();

    public MultiPartRequest(int method, String url, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // Params are null because this class writes the body itself.
        super(method, url, null, listener, errorListener);
        setShouldCache(false);
    }

    public void addFileUpload(String name, File file) {
        mFiles.put(name, file);
    }

    public void addStringUpload(String name, String value) {
        mStrings.put(name, value);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : mStrings.entrySet()) {
                // For example, name "id" and value "7" give: --BOUNDARY, CRLF,
                // Content-Disposition: form-data; name="id", CRLF, CRLF, 7, CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> e : mFiles.entrySet()) {
                File file = e.getValue();
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                // A missing or unreadable file throws an IOException, which the catch below turns
                // into IllegalStateException.
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // The CRLF ends the file's bytes before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The trailing "--" marks the last boundary, and it is written even when no parts were
            // added.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody cannot declare IOException, so the failure is wrapped unchecked, with the
            // cause kept.
            throw new IllegalStateException("cannot read upload: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }
}
