package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.GroupSummaryResponse;

import java.util.Map;

/**
 * POST for a group account's summary; the request table is turned into requests once parsed.
 */
public class VolleyRequestGroupSummary extends GsonRequest<GroupSummaryResponse> {

	public VolleyRequestGroupSummary(String url, Class<GroupSummaryResponse> cls, Map<String, String> params,
			Response.Listener<GroupSummaryResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Turns the request table into requests on the parsed response. The raw body is not needed for
	 * this step.
	 */
	@Override
	protected void onParsed(GroupSummaryResponse response, String body) {
		response.parseGroupRequestsWrapper();
	}
}
