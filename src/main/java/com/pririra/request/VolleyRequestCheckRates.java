package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.CheckRatesResponse;

/**
 * GET of the room rates for one hotel, URL from SearchCriteria.getCheckRatesUrl.
 */
public class VolleyRequestCheckRates extends GsonRequest<CheckRatesResponse> {

	/**
	 * This constructor takes no params, so the whole rates query must already be in the URL.
	 */
	public VolleyRequestCheckRates(String url, Class<CheckRatesResponse> cls, Response.Listener<CheckRatesResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}
}
