package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.FullBidRequestResponse;

import java.util.Map;

/**
 * POST for the details of one request; the itinerary lists are split once parsed.
 */
public class VolleyRequestFullBidRequest extends GsonRequest<FullBidRequestResponse> {

	public VolleyRequestFullBidRequest(String url, Class<FullBidRequestResponse> cls, Map<String, String> params,
			Response.Listener<FullBidRequestResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Only the itinerary dates are split here. The raw body is not used, and other fields keep
	 * their parsed form.
	 */
	@Override
	protected void onParsed(FullBidRequestResponse response, String body) {
		response.parseItineraryDates();
	}
}
