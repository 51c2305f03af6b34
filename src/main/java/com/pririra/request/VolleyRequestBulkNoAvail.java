package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.ResponseBulkNoAvail;

import java.util.Map;

/**
 * POST answering several requests with no availability; the posted ids are split once parsed.
 */
public class VolleyRequestBulkNoAvail extends GsonRequest<ResponseBulkNoAvail> {

	public VolleyRequestBulkNoAvail(String url, Class<ResponseBulkNoAvail> cls, Map<String, String> params,
			Response.Listener<ResponseBulkNoAvail> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Called with each parsed response. Only the posted ids field is split here, and the raw body
	 * is not used.
	 */
	@Override
	protected void onParsed(ResponseBulkNoAvail response, String body) {
		response.parsePostedIDs();
	}
}
