/*
 * Stand-in for Play Services Tasks' Tasks (com.google.android.gms:play-services-tasks), under the
 * name the app was built against: failed = Tasks.forException, succeeded = Tasks.forResult.
 */
package support;

import tasks.Completion;
import tasks.PendingResult;

public final class FontProviders {
    private FontProviders() {
    }

    public static PendingResult failed(Exception failure) {
        Completion completion = new Completion();
        completion.setException(failure);
        return completion.task;
    }

    public static PendingResult succeeded(Object value) {
        Completion completion = new Completion();
        completion.setResult(value);
        return completion.task;
    }
}
