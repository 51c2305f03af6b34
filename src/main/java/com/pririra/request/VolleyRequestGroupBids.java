package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.GroupBidsResponse;

import java.util.Map;

/**
 * POST for the bids on one group request; the bid table is turned into bids once parsed.
 */
public class VolleyRequestGroupBids extends GsonRequest<GroupBidsResponse> {

	public VolleyRequestGroupBids(String url, Class<GroupBidsResponse> cls, Map<String, String> params,
			Response.Listener<GroupBidsResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Turns the bid table into bids on the parsed response. Without this call the listener would
	 * find no bids.
	 */
	@Override
	protected void onParsed(GroupBidsResponse response, String body) {
		response.parseGroupBidsWrapper();
	}
}
