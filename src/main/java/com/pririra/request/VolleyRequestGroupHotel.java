package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.GroupHotelResponse;

import java.util.Map;

/**
 * POST for one bidding hotel's details; the hotel is built from the table once parsed.
 */
public class VolleyRequestGroupHotel extends GsonRequest<GroupHotelResponse> {

	public VolleyRequestGroupHotel(String url, Class<GroupHotelResponse> cls, Map<String, String> params,
			Response.Listener<GroupHotelResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Builds the hotel from the parsed DATA table. Until this runs, the response holds only the
	 * table, not the hotel.
	 */
	@Override
	protected void onParsed(GroupHotelResponse response, String body) {
		response.parseGroupHotelFromDATA();
	}
}
