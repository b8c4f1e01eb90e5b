/*
 * Event types; a ServerNotificationEvent carries one EventType in a public final field, and
 * ServiceTokenExpired is its only value.
 */
package com.mi.milink.sdk.event;

/**
 * MiLink在EventBus上发出的事件
 */
public class MiLinkEvent {

    /** 服务器发来的通知 */
    public static class ServerNotificationEvent {

        public enum EventType {
            ServiceTokenExpired
        }

        public final EventType mEventType;

        public ServerNotificationEvent(EventType eventType) {
            mEventType = eventType;
        }
    }
}
