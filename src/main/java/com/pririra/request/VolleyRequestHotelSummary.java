package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.HotelSummaryResponse;

import java.util.Map;

/**
 * POST for a hotel account's summary counts; the id lists are split once parsed.
 */
public class VolleyRequestHotelSummary extends GsonRequest<HotelSummaryResponse> {

	public VolleyRequestHotelSummary(String url, Class<HotelSummaryResponse> cls, Map<String, String> params,
			Response.Listener<HotelSummaryResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Splits the request id strings on the parsed response, so the listener works with separate
	 * ids instead of the joined text.
	 */
	@Override
	protected void onParsed(HotelSummaryResponse response, String body) {
		response.parseRequestIDStrings();
	}
}
