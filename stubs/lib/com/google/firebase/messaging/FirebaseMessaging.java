/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
 * under the shortened member names the app was built against for what getToken() and deleteToken()
 * do inside: d.i() = "the installation-ID API is disabled", f() = the token
 * already held or null, g = the executor that fetches the token. It contacts no push service: it
 * issues a device token of its own when one is asked for, and deletes it.
 */
package com.google.firebase.messaging;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Settings d = new Settings();
    public final ExecutorService g = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Init"));

    private boolean autoInit;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Only the flag is stored; the library also persists the setting and, when enabling it, starts
     * fetching a token.
     */
    public synchronized void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }

    public synchronized String f() {
        return token;
    }

    /** The blocking fetch behind getToken(): the token held, or a new one. */
    public synchronized String blockingGetToken() {
        if (token == null) token = UUID.randomUUID() + ":stand-in-" + UUID.randomUUID().toString().replace("-", "");
        return token;
    }

    /** The blocking delete behind deleteToken(). */
    public synchronized void blockingDeleteToken() {
        token = null;
    }

    public static final class Settings {
        /** The stand-in reads no manifest switch, so the installation-ID API is never disabled. */
        public boolean i() {
            return false;
        }
    }
}
