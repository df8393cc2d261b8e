// Stand-in for Firebase instance ids (firebase-iid, which no registry serves in a usable version): issues a
// local token per Firebase app, kept in memory. Nothing is registered with a push service.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final Map<String, FirebaseInstanceId> INSTANCES = new HashMap<>();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instanceId = INSTANCES.get(app.getName());
        if (instanceId == null) {
            instanceId = new FirebaseInstanceId();
            INSTANCES.put(app.getName(), instanceId);
        }
        return instanceId;
    }

    /**
     * The token of this app install, the same for the whole process.
     */
    public String getToken() {
        // Never null here, unlike Firebase, which returns null until a token exists.
        return token;
    }
}
