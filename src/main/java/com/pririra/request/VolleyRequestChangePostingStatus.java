/*
 * Fixes the result type to ResponseBasic and overrides nothing; the status change travels only in
 * the caller's params map, which goes with both listeners to GsonRequest.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.ResponseBasic;

import java.util.Map;

/**
 * POST that activates or deactivates a group request.
 */
public class VolleyRequestChangePostingStatus extends GsonRequest<ResponseBasic> {

	public VolleyRequestChangePostingStatus(String url, Class<ResponseBasic> cls, Map<String, String> params,
			Response.Listener<ResponseBasic> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}
}
