package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.HotelBidRequestResponse;

import java.util.Map;

/**
 * POST for the list of requests a hotel can bid on.
 */
public class VolleyRequestHotelBidRequests extends GsonRequest<HotelBidRequestResponse> {

	/**
	 * Nothing is split after parsing, so the HotelBidRequestResponse reaches the listener just as
	 * it was parsed.
	 */
	public VolleyRequestHotelBidRequests(String url, Class<HotelBidRequestResponse> cls, Map<String, String> params,
			Response.Listener<HotelBidRequestResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}
}
