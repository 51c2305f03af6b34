/*
 * Fixes the result type to LandmarksResponse; with no params map, it uses the four-argument
 * GsonRequest constructor and adds no step after parsing.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.LandmarksResponse;

/**
 * GET of a city's landmarks, URL from SearchCriteria.getLandmarksUrl.
 */
public class VolleyRequestLandmarks extends GsonRequest<LandmarksResponse> {

	public VolleyRequestLandmarks(String url, Class<LandmarksResponse> cls, Response.Listener<LandmarksResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}
}
