package com.android.volley.toolbox;

import com.android.volley.Response;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET of a JSON object whose parameters travel in the URL (built by appendParameter), since this
 * request type does not send getParams.
 */
public class LHBJsonObjectRequest extends JsonObjectRequest {

    /**
     * url is the endpoint without parameters; the request goes to urlWithParams.
     */
    public LHBJsonObjectRequest(String url, String urlWithParams, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        // The request goes to urlWithParams, with no body.
        super(Method.GET, urlWithParams, null, listener, errorListener);
    }

    /**
     * Appends the parameters URL-encoded in UTF-8, after '&' when url already has a query. A null
     * value is sent empty.
     */
    public static String appendParameter(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // Example: "a?x=1" with {y: "b c"} gives "a?x=1&y=b+c", because URLEncoder writes a space
        // as '+'.
        char sep = url.indexOf('?') == -1 ? '?' : '&';
        try {
            // Parameters keep the map's iteration order. An empty map returns url unchanged.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
