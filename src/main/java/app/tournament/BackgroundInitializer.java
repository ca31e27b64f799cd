package app.tournament;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundInitializer implements Runnable {

	public final Context context;
	public final int kind;

	public BackgroundInitializer(Context context, int kind) {
		this.kind = kind;
		this.context = context;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				(new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())).execute(new BackgroundInitializer(this.context, 1));
				break;
			default:
				InstallExecutor installExecutor = new InstallExecutor();
				InstallSupport.install(this.context, installExecutor, InstallSupport.DEFAULT_LISTENER, false);
		}
	}
}
