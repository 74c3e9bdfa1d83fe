/*
 * Builds a multipart/form-data POST body from MultipartRequestParams and parses the server's reply
 * as a JSON object. getBodyContentType and getBody use the same per-instance boundary, so the
 * header and the body delimiters agree. The body holds the text fields first, in insertion order,
 * then each file part, then the closing delimiter. The reply is decoded with the charset named in
 * its headers, or UTF-8 when they name none, and handed to the listener. Bad JSON or an unknown
 * charset becomes a ParseError.
 */
package cn.cyvevo.app.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST of MultipartRequestParams as multipart/form-data; the reply is a JSON object.
 */
public class MultipartRequest extends Request<JSONObject> {
    private static final String CHARSET = "UTF-8";
    /**
     * Chosen once per request from the clock, so the content type header and every delimiter
     * written in getBody name the same boundary.
     */
    private final String mBoundary = "----LHB" + System.currentTimeMillis();
    private final MultipartRequestParams mParams;
    private final Response.Listener<JSONObject> mListener;

    public MultipartRequest(String url, MultipartRequestParams params, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mParams = params;
        mListener = listener;
        // An upload is neither cached nor sent twice; it gets time enough for a photo.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each text field becomes one part: the delimiter line, a disposition header with the
            // key, a blank line, then the value as given and a CRLF.
            for (Map.Entry<String, String> entry : mParams.texts.entrySet()) {
                write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n");
            }
            for (MultipartRequestParams.FilePart part : mParams.files) {
                write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + part.key
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.contentType + "\r\n\r\n");
                // File bytes are copied as they are, not through the charset, and the CRLF after
                // them ends the part before the next delimiter.
                out.write(part.data);
                write(out, "\r\n");
            }
            // The closing delimiter carries two trailing dashes, which mark the end of the last
            // part.
            write(out, "--" + mBoundary + "--\r\n");
        } catch (IOException e) {
            // The checked exception from write and getBytes is rethrown unchecked, since getBody
            // declares none here.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        // All headers and text values are encoded as UTF-8 bytes.
        out.write(s.getBytes(CHARSET));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
