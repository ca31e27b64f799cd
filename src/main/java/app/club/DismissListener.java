/*
 * When a dialog closes and it is still the economy screen's current dialog, clears the reload and
 * refresh flags, bumps the request counter, and dismisses any reward burst.
 */
package app.club;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
        public final EconomyScreen screen;
        public final Dialog dialog;

        public DismissListener(EconomyScreen screen, Dialog dialog) {
            this.screen = screen;
            this.dialog = dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Neutralize response callbacks after the modal disappears.
            if (screen.currentDialog != dialog) return;
            screen.needsReload = false;
            screen.refreshing = false;
            // The counter changes on every matching dismiss, whether or not a request is in
            // flight.
            screen.requestCounter++;
            if (screen.rewardBurst != null) {
                screen.rewardBurst.dismiss();
                screen.rewardBurst = null;
            }
        }
    }
