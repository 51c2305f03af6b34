package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.ResponseBasic;

import java.util.Map;

/**
 * POST answering one request with no availability (hotel) or declining an offer (group).
 */
public class VolleyRequestNoAvailability extends GsonRequest<ResponseBasic> {

	/**
	 * Serves both the hotel answer and the group decline. Which one is sent depends only on url
	 * and params.
	 */
	public VolleyRequestNoAvailability(String url, Class<ResponseBasic> cls, Map<String, String> params,
			Response.Listener<ResponseBasic> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}
}
