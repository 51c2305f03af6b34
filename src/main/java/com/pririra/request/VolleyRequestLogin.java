package com.pririra.request;

import com.android.volley.Response;
import com.pririra.response.LoginResponse;

import java.util.Map;

/**
 * POST of the login form. The other accounts of a hotel login are split once parsed.
 */
public class VolleyRequestLogin extends GsonRequest<LoginResponse> {

	public VolleyRequestLogin(String url, Class<LoginResponse> cls, Map<String, String> params,
			Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
		super(url, cls, params, listener, errorListener);
	}

	/**
	 * Splits the other accounts of a hotel login. A login that has no other accounts still passes
	 * through this call.
	 */
	@Override
	protected void onParsed(LoginResponse response, String body) {
		response.parseOtherAccounts();
	}
}
