package app.club;

import com.galronor.app.MainActivity;

/**
 * Maps kind 0 to pending, 1 to retry and any other value to refresh, passing arg through.
 */
public final class MainActivityRunnable implements Runnable {
	public final MainActivity activity;
	public final int arg;
	public final int kind;

	public MainActivityRunnable(MainActivity activity, int arg, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			MainActivity.runPendingTask(activity, arg);
			return;
		case 1:
			MainActivity.runRetryTask(activity, arg);
			return;
		default:
			MainActivity.runRefreshTask(activity, arg);
			return;
		}
	}
}
