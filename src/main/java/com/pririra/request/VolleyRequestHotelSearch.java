package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.HotelSearchResponse;

/**
 * GET of a hotel search, URL from SearchCriteria.getHotelSearchUrl. The URL is kept on the response,
 * since isTopTenSearch looks for limit=10 in it.
 */
public class VolleyRequestHotelSearch extends GsonRequest<HotelSearchResponse> {

	public VolleyRequestHotelSearch(String url, Class<HotelSearchResponse> cls, Response.Listener<HotelSearchResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}

	/**
	 * Stores the URL this request was sent to, because isTopTenSearch reads limit=10 from it and
	 * has no other source.
	 */
	@Override
	protected void onParsed(HotelSearchResponse response, String body) {
		response.setHotelSearchRequestUrl(getUrl());
	}
}
