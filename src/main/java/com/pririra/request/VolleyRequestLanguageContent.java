/*
 * Fixes the result type to LanguageContentResponse and overrides nothing, so the caller's params
 * map and both listeners go unchanged to the five-argument GsonRequest constructor.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.LanguageContentResponse;

import java.util.Map;

/**
 * POST for the translated texts of one locale.
 */
public class VolleyRequestLanguageContent extends GsonRequest<LanguageContentResponse> {

	public VolleyRequestLanguageContent(String url, Class<LanguageContentResponse> cls, Map<String, String> params,
			Response.Listener<LanguageContentResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}
}
