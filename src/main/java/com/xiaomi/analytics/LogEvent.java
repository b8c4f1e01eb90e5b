package com.xiaomi.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event as the core module receives it: the configuration key, the event's name, the kind of id
 * the core attaches and the action's parameters, packed as JSON.
 */
public class LogEvent {
    private final String configKey;
    private final String eventName;
    private final Action action;
    private final IdType idType;
    private final long time = System.currentTimeMillis();

    LogEvent(String configKey, String eventName, Action action, IdType idType) {
        this.configKey = configKey;
        this.eventName = eventName;
        this.action = action;
        this.idType = idType == null ? IdType.TYPE_DEFAULT : idType;
    }

    String pack() {
        try {
            JSONObject event = new JSONObject();
            event.put("key", configKey);
            event.put("event", eventName);
            event.put("idType", idType.name());
            event.put("time", time);
            event.put("params", action.content);
            return event.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public enum IdType {
        TYPE_DEFAULT,
        TYPE_GUID
    }
}
