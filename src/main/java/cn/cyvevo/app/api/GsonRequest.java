package cn.cyvevo.app.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Request whose JSON reply is parsed with Gson into T, given as a class or a TypeToken type.
 * The params map is what getParams sends unless a subclass overrides it.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Each request gets its own Gson; nothing is shared between requests.
     */
    private final Gson mGson = new Gson();
    private final Type mType;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;

    /**
     * type may be a plain class or a TypeToken's getType(), for generic replies such as a list of
     * a model.
     */
    public GsonRequest(int method, String url, Type type, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mType = type;
        mParams = params;
        mListener = listener;
    }

    /**
     * Same as without a context; the context is not needed to send the request.
     */
    public GsonRequest(Context context, int method, String url, Type type, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, type, params, listener, errorListener);
    }

    /**
     * Without a method the request is a GET (static JSON files and the WeChat API).
     */
    public GsonRequest(String url, Type type, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, type, params, listener, errorListener);
    }

    /**
     * Volley uses this only for POST and PUT bodies. A null or empty map sends no body, and a GET
     * ignores the map.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    /**
     * The charset comes from the reply headers, UTF-8 when they name none. Bad JSON is reported
     * as a ParseError.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Runs on a Volley worker thread. The cache entry built from the reply headers lets Volley
        // reuse the reply as its Cache-Control and Expires allow.
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = mGson.fromJson(json, mType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Called on the main thread, and only after a successful parse; failures go to the error
     * listener given to super.
     */
    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
