/*
 * Fixes the result type to TrustYouIDResponse; it takes no params map and overrides nothing in
 * GsonRequest.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.TrustYouIDResponse;

/**
 * GET of a hotel's TrustYou id.
 */
public class VolleyRequestTrustYou extends GsonRequest<TrustYouIDResponse> {

	public VolleyRequestTrustYou(String url, Class<TrustYouIDResponse> cls, Response.Listener<TrustYouIDResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}
}
