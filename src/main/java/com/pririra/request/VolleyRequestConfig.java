package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.ConfigResponse;

/**
 * GET of the config values. Marking the config as got from the server is left to Common.setConfig, which receives it.
 */
public class VolleyRequestConfig extends GsonRequest<ConfigResponse> {

	/**
	 * This constructor takes no params, so the config GET carries nothing but the URL, and the
	 * response is delivered unchanged.
	 */
	public VolleyRequestConfig(String url, Class<ConfigResponse> cls, Response.Listener<ConfigResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}
}
