/*
 * Builds a Volley string request whose form body comes from the params map given at construction.
 * Volley reads that map through getParams when it encodes the body.
 */
package com.xiaomi.gamecenter.alipay.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request whose params go in its body as form fields.
 */
public class PostRequest extends StringRequest {
    private final Map<String, String> params;

    public PostRequest(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    /**
     * Returns the same map reference the constructor received. A null map leaves the request with
     * no form fields.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
