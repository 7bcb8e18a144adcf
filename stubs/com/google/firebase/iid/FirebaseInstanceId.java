// Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): no push server; the token
// is made once and kept in memory.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * New random token each process; Firebase keeps its token across app starts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() { return instance; }

    public String getToken() { return token; }
}
