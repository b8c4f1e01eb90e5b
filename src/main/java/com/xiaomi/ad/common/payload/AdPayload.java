package com.xiaomi.ad.common.payload;

import com.naga.support.ConfigStringDecoder;

import org.json.JSONObject;

public class AdPayload {

    public String appId;
    public int version = 1;

    private JSONObject cachedJson;

    @Override
    public String toString() {
        if (cachedJson != null) {
            return cachedJson.toString();
        }
        try {
            JSONObject json = new JSONObject();
            json.put(ConfigStringDecoder.decode(""), appId);
            json.put(ConfigStringDecoder.decode(""), version);
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
