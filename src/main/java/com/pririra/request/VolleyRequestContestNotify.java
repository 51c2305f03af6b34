/*
 * Fixes the result type to ContestNotifyResponse; the constructor takes no params map and hands
 * the URL and listeners straight to GsonRequest, overriding nothing.
 */
package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.ContestNotifyResponse;

/**
 * GET that registers the device token for contest notifications.
 */
public class VolleyRequestContestNotify extends GsonRequest<ContestNotifyResponse> {

	public VolleyRequestContestNotify(String url, Class<ContestNotifyResponse> cls, Response.Listener<ContestNotifyResponse> listener,
			Response.ErrorListener errorListener) {
		super(url, cls, listener, errorListener);
	}
}
