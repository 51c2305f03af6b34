package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.PlaceOfferResponse;

import java.util.Map;

/**
 * POST of a hotel's offer. The raw body is kept on the response for the failure reports.
 */
public class VolleyRequestPlaceOffer extends GsonRequest<PlaceOfferResponse> {

	public VolleyRequestPlaceOffer(String url, Class<PlaceOfferResponse> cls, Map<String, String> params,
			Response.Listener<PlaceOfferResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Keeps the unparsed body next to the parsed fields, so a failure report can show exactly what
	 * the server sent.
	 */
	@Override
	protected void onParsed(PlaceOfferResponse response, String body) {
		response.rawJsonData = body;
	}
}
