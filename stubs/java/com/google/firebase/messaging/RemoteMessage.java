// A plain stand-in for Firebase Cloud Messaging's message, from a push server that this machine
// can't have: a data map, a message type and an optional notification.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String messageType;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String messageType, Notification notification) {
        this.data = (data != null) ? data : new HashMap<String, String>();
        this.messageType = messageType;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageType() {
        return messageType;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
