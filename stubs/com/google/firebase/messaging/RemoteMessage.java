/*
 * Stand-in for Firebase Messaging's message: its data are the string extras it was sent with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            // Keeps every string extra; Firebase's getData drops its reserved keys.
            if (extras.get(key) instanceof String) data.put(key, extras.getString(key));
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
