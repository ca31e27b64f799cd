/*
 * Stand-in for the bodies of FirebaseMessaging.getToken() (kind 0) and deleteToken() (kind 1)
 * (com.google.firebase:firebase-messaging) that were inlined into the app: run on an executor, they
 * fetch or delete the token and complete the task with the outcome.
 */
package fcm;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public final class TokenRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource completion;
    private final int kind;

    public TokenRunnable(FirebaseMessaging messaging, TaskCompletionSource completion, int kind) {
        this.messaging = messaging;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            if (kind == 0) {
                // The token comes from the stub's local generator, so this task completes without
                // waiting on any network fetch.
                completion.setResult(messaging.blockingGetToken());
            } else {
                messaging.blockingDeleteToken();
                completion.setResult(null);
            }
        } catch (RuntimeException failure) {
            completion.setException(failure);
        }
    }
}
