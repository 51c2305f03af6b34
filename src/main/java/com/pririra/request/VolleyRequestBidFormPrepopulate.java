/*
 * Fixes the result type to BidFormResponse and overrides nothing, so the caller's params map and
 * both listeners go unchanged to GsonRequest, with no onParsed step.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.BidFormResponse;

import java.util.Map;

/**
 * POST for the values that prefill the offer form.
 */
public class VolleyRequestBidFormPrepopulate extends GsonRequest<BidFormResponse> {

	public VolleyRequestBidFormPrepopulate(String url, Class<BidFormResponse> cls, Map<String, String> params,
			Response.Listener<BidFormResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}
}
