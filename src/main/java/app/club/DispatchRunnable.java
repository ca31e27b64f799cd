package app.club;

import android.content.Intent;
import android.net.Uri;

import com.galronor.app.MainActivity;

import app.dispatch.ReplyDispatcher;

// Runs one of several deferred actions of the account screen, chosen by kind.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final AccountScreen owner;

    public DispatchRunnable(AccountScreen owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 each pick one action; any other value falls to the default and opens the
        // support page, so a new kind needs its own case above it.
        switch (this.kind) {
            case 0:
                {
                    AccountScreen owner = this.owner;
                    owner.api.fetch("/performance", new ReplyDispatcher(14, owner));
                    return;
                }
            case 1:
                {
                    // The task is handed to the Google link flow of the activity instead of
                    // being run here: it runs once the link is done.
                    ActionRouter router = this.owner.router;
                    UiTask reloadProfile = new UiTask(11, router);
                    router.activity.startGoogle(true, reloadProfile);
                    return;
                }
            case 2:
                {
                    AccountScreen owner = this.owner;
                    AccountScreen.showPasswordRecovery(owner.activity, owner.api);
                    return;
                }
            case 3:
                // startActivity throws ActivityNotFoundException when no app handles a VIEW intent
                // for a web address.
                this.owner.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://game.example/privacidade")));
                return;
            default:
                this.owner.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://game.example/suporte")));
                return;
        }
    }
}
