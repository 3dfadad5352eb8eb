/*
 * A Volley request that sends Accept-Encoding: gzip and turns the body into a UTF-8 string,
 * inflating it first when it begins with the gzip signature. Any other body is decoded as it is. A
 * decoding failure becomes a ParseError for the error listener, while a success goes to the
 * listener with cache headers taken from the response.
 */
package com.dorlelor.adsdk.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A text request that asks for gzip and reads a gzip body, or a plain one.
 */
public class GZipRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public GZipRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.singletonMap("Accept-Encoding", "gzip");
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        try {
            // The body is judged by its first two bytes, not by a header, so a plain body passes
            // through unchanged.
            if (data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
                InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            }
            return Response.success(new String(data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
