/*
 * Stand-in for Play Services Tasks' TaskCompletionSource (com.google.android.gms:play-services-tasks),
 * under the name the app was built against: task = getTask().
 */
package tasks;

public final class Completion {
    public final PendingResult task = new PendingResult();

    public void setResult(Object value) {
        task.finish(value, null);
    }

    public void setException(Exception failure) {
        task.finish(null, failure);
    }
}
