package com.pririra.request;

import com.android.volley.Response;

import java.util.Map;

/**
 * POST of a crash report. The answer is delivered as the raw text, not parsed.
 */
public class VolleyRequestCrashDebug extends GsonRequest<String> {

	public VolleyRequestCrashDebug(String url, Class<String> cls, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Returns the body unchanged, so a reply that is not JSON still reaches the listener as text.
	 */
	@Override
	protected String parse(String body) {
		return body;
	}
}
