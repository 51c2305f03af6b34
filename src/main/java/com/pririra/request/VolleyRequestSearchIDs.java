/*
 * Fixes the result type to SearchIDsResponse; no params map is taken, and the parsed response is
 * left as GsonRequest builds it.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.SearchIDsResponse;

/**
 * GET of the cross-referenced ids of one hotel.
 */
public class VolleyRequestSearchIDs extends GsonRequest<SearchIDsResponse> {

	public VolleyRequestSearchIDs(String url, Class<SearchIDsResponse> cls, Response.Listener<SearchIDsResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}
}
