package com.xiaomi.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What happened, as named values that become the parameters of an event.
 */
public abstract class Action {
    final JSONObject content = new JSONObject();

    final void put(String key, Object value) {
        try {
            content.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
