package com.pririra.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Base of the VolleyRequest* classes. Without a params map (or with a null one) the request is a
 * GET; with a map it is a POST of the map as a form. The body is parsed with Gson into the given
 * class on Volley's worker thread, then onParsed runs, and the result is delivered to the
 * listener on the main thread. A body that is not valid JSON for the class reaches the error
 * listener as a ParseError; an HTTP error status reaches it as Volley's own error.
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * One Gson instance is shared by all requests. Gson can be used from several threads at once.
	 */
	private static final Gson gson = new Gson();

	private final Class<T> mClass;
	private final Map<String, String> mParams;
	private final Response.Listener<T> mListener;

	public GsonRequest(String url, Class<T> cls, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		this(url, cls, null, listener, errorListener);
	}

	public GsonRequest(String url, Class<T> cls, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Only a null map gives a GET; an empty map still sends a POST with an empty form.
		super(params == null ? Method.GET : Method.POST, url, errorListener);
		mClass = cls;
		mParams = params;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with UTF-8 when none is given.
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = parse(body);
			if (result != null) {
				// The parsed fields are valid at this point; a hook that fails leaves its derived
				// fields unset, which the response classes already treat as "nothing parsed".
				try {
					onParsed(result, body);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			// The result can be null for an empty body, and it is delivered as null, so listeners
			// must check for it.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Turns the body into the response object. An empty body gives null.
	 */
	protected T parse(String body) {
		return gson.fromJson(body, mClass);
	}

	/**
	 * Runs on the worker thread after a successful parse, for the steps a response class needs
	 * before its getters work. Never called with null.
	 */
	protected void onParsed(T response, String body) {
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on the main thread, and it skips the call for a request that was
		// cancelled first.
		mListener.onResponse(response);
	}
}
