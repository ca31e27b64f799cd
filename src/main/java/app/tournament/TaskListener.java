package app.tournament;

public interface TaskListener {

	void onResult(int code, Object payload);

	/**
	 * Called when an asset cannot be opened because it is stored compressed.
	 */
	void onCompressed();
}
