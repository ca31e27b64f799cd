/*
 * Logs a warning when a push-token deletion fails; kind is stored but never read.
 */
package callbacks;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Services Tasks completion callback that the push library attaches to its
 * token deletion (the device's push service is not rebuilt here).
 * Follows the deletion of this device's push token (kind 13) when notifications are turned off.
 * Nothing on screen waits for it: a failure is only written to the log.
 */
public final class TaskCallback implements OnCompleteListener<Void> {
    public final int kind;

    public TaskCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) Log.w("PushNotificationManager", "Push token not deleted", task.getException());
    }
}
