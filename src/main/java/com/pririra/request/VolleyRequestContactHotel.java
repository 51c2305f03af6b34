package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.ContactHotelResponse;

import java.util.Map;

/**
 * POST of a group's message to a hotel about its bid.
 */
public class VolleyRequestContactHotel extends GsonRequest<ContactHotelResponse> {

	/**
	 * The params map carries the message fields. The ContactHotelResponse reaches the listener
	 * without any splitting after parsing.
	 */
	public VolleyRequestContactHotel(String url, Class<ContactHotelResponse> cls, Map<String, String> params,
			Response.Listener<ContactHotelResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}
}
