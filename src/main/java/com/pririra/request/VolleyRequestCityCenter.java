/*
 * Fixes the result type to CityCenterResponse; with no params map, it uses the four-argument
 * GsonRequest constructor and adds no onParsed step.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.data.CityCenterResponse;

/**
 * GET of a city's centre, URL from SearchCriteria.getCityCenterUrl.
 */
public class VolleyRequestCityCenter extends GsonRequest<CityCenterResponse> {

	public VolleyRequestCityCenter(String url, Class<CityCenterResponse> cls, Response.Listener<CityCenterResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}
}
