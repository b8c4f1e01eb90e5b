/*
 * Builds a Volley string request that carries its params in the url's query string rather than in
 * a body. The constructor rewrites the url through appendQuery before handing it to StringRequest,
 * so the listeners get the answer text of the full url.
 */
package com.xiaomi.gamecenter.alipay.request;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request whose params go in the query of its url.
 */
public class GetRequest extends StringRequest {

    public GetRequest(int method, String url, Response.Listener<String> listener,
                      Response.ErrorListener errorListener, Map<String, String> params) {
        // appendQuery has to be static because it runs inside the super call. The method argument
        // is passed through unchanged, so a request of any method built here still puts its params
        // in the url.
        super(method, appendQuery(url, params), listener, errorListener);
    }

    private static String appendQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
