/*
 * Maps an action string to a call on the main activity in two stages: the first switch turns the
 * string into a numeric target, and the second calls the matching activity method. An unknown
 * string leaves the target at -1, which no case handles, so nothing happens. Reward screens differ
 * only by the integer passed: "bonus" uses 0, "vip" 1 and "diamonds" 2.
 */
package app.club;

import com.galronor.app.MainActivity;

public final class ActionRouter {
    public final MainActivity activity;

    public ActionRouter(MainActivity activity) { this.activity = activity; }

    public void dispatchAction(String action) {
        // -1 marks no match. A null action throws NullPointerException at the string switch,
        // because Java's switch on a String requires a non-null value.
        int target = -1;
        switch (action) {
            case "create":
                target = 0;
                break;
            case "options":
                target = 1;
                break;
            case "pending":
                target = 2;
                break;
            case "profile":
                target = 3;
                break;
            case "diamonds":
                target = 4;
                break;
            case "vip":
                target = 5;
                break;
            case "join":
                target = 6;
                break;
            case "bonus":
                target = 7;
                break;
            case "sound":
                target = 8;
                break;
            case "world":
                target = 9;
                break;
            case "notifications":
                target = 10;
                break;
            default:
                break;
        }
        switch (target) {
            case 0:
                // "create" and "join" share clubForm and differ only by the flag: true for create,
                // false for join.
                this.activity.clubForm(true);
                return;
            case 1:
                this.activity.lobbyOptions();
                return;
            case 2:
                // "pending" goes to the API, not to an activity screen. Its result arrives later
                // through a ResultHandler in mode 0 that is bound to this router.
                this.activity.api.resendPending(new ResultHandler(this, 0));
                return;
            case 3:
                this.activity.loadProfile();
                return;
            case 4:
                this.activity.loadRewards(2);
                return;
            case 5:
                this.activity.loadRewards(1);
                return;
            case 6:
                this.activity.clubForm(false);
                return;
            case 7:
                this.activity.loadRewards(0);
                return;
            case 8:
                this.activity.showSettings();
                return;
            case 9:
                this.activity.loadWorld();
                return;
            case 10:
                this.activity.loadNotifications();
                return;
            default:
                return;
        }
    }
}
