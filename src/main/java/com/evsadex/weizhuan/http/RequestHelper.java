/*
 * Sends JSON POST requests through one shared Volley queue and reports the reply text, or an empty
 * string on error, to a single listener.
 */
package com.evsadex.weizhuan.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 以 JSON 为请求体 POST 到服务器，应答原文交给 listener；失败时交 ""
 */
public class RequestHelper {

	private static RequestHelper instance;
	private static RequestQueue queue;

	public static synchronized RequestHelper getInstance() {
		if (instance == null) {
			instance = new RequestHelper();
		}
		return instance;
	}

	public static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			// Built from the application context so the long-lived queue does not keep the
			// caller's activity alive.
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	public void postRequest(Context context, String url, JSONObject params,
			final Response.Listener<String> listener) {
		// The body is serialized once here; a null params object sends an empty body.
		final String body = params == null ? "" : params.toString();
		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors reuse the success listener with an empty string, so every caller
						// treats empty text as failure.
						listener.onResponse("");
					}
				}) {
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() {
				return body.getBytes(StandardCharsets.UTF_8);
			}
		};
		// POST replies are not kept in Volley's cache, so every call reaches the server.
		request.setShouldCache(false);
		getQueue(context).add(request);
	}
}
