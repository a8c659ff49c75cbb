/*
 * Stand-in for Firebase Messaging, whose service can't be had here: the token is made on this
 * device (a random id a process) and handed out through the real Task of play-services-tasks.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        // The task is already complete here; Firebase's token task completes later, after
        // contacting its servers.
        return Tasks.forResult(token);
    }
}
