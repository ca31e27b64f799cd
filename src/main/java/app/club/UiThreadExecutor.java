/*
 * Runs each task on the activity's UI thread, immediately when already on it, otherwise posted.
 */
package app.club;

import com.galronor.app.MainActivity;

import java.util.concurrent.Executor;

public final class UiThreadExecutor implements Executor {
    public final MainActivity activity;
    public UiThreadExecutor(MainActivity activity) { this.activity = activity; }
    @Override
    public void execute(Runnable r) { activity.runOnUiThread(r); }
}
