/*
 * Runnable for club navigation: code 0 returns the navigator to the world view, and every other
 * code opens the full club list.
 */
package app.club;

public final class NavAction implements Runnable {
    public final int action;
    public final ClubNavigator owner;

    public NavAction(ClubNavigator navigator, int code) {
        this.action = code;
        this.owner = navigator;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                this.owner.returnToWorld();
                return;
            default:
                this.owner.browseAllClubs();
        }
    }

}
