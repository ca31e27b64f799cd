/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
 * the message id and the data map of a delivered message. Keys starting with "google." are the
 * service's own and stay out of the data; a message delivered without an id is given one, as the
 * push service always assigns it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RemoteMessage {
    private final String messageId;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        String id = extras.getString("google.message_id");
        messageId = id != null ? id : UUID.randomUUID().toString();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only google.-prefixed keys are dropped here; the library also drops gcm.-prefixed
            // keys and from, message_type and collapse_key.
            if (!key.startsWith("google.") && value != null) data.put(key, String.valueOf(value));
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
