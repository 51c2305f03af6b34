package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.GroupHotelPhotosResponse;

import java.util.Map;

/**
 * POST for one bidding hotel's photos; the photos are built from the table once parsed.
 */
public class VolleyRequestGroupHotelPhotos extends GsonRequest<GroupHotelPhotosResponse> {

	public VolleyRequestGroupHotelPhotos(String url, Class<GroupHotelPhotosResponse> cls, Map<String, String> params,
			Response.Listener<GroupHotelPhotosResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Builds the photos from the parsed DATA table. Until this runs, the response holds only the
	 * table, not the photo list.
	 */
	@Override
	protected void onParsed(GroupHotelPhotosResponse response, String body) {
		response.parseGroupHotelPhotosFromDATA();
	}
}
