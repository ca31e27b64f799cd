/* Stand-in for Play Services Tasks' OnCompleteListener (com.google.android.gms:play-services-tasks). */
package tasks;

public interface CompletionListener {
    void onComplete(PendingResult task);
}
