/*
 * Wraps the host activity and one exit action for the club screen; both leave methods run that
 * same action, so the host alone decides where leaving the club goes.
 */
package app.navigation;

import com.galronor.app.MainActivity;

/**
 * What the club screen needs from its host: the activity, and the way back out of the club
 * (to the clubs list) when the user leaves, the club is archived or it is no longer listed.
 */
public final class ActivityHolder {
    public final MainActivity activity;
    public final Runnable exit;

    public ActivityHolder(MainActivity activity, Runnable exit) {
        this.activity = activity;
        this.exit = exit;
    }

    /** Leaves the club screen: back button, or the club is gone from the lobby. */
    public final void close() {
        exit.run();
    }

    /** Leaves the club screen after the club was archived. */
    public final void exitClub() {
        exit.run();
    }
}
