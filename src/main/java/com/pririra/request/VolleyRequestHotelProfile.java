package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.HotelProfile;

import java.util.Map;

/**
 * Hotel profile request; its callers pass null params, so it is a GET of the full query URL.
 */
public class VolleyRequestHotelProfile extends GsonRequest<HotelProfile> {

	/**
	 * Passes params through unchanged. With the null params its callers pass, all query values
	 * must already be in url.
	 */
	public VolleyRequestHotelProfile(String url, Class<HotelProfile> cls, Map<String, String> params,
			Response.Listener<HotelProfile> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}
}
