/*
 * Forwards an int to one of two owners by `mode`. Mode 0 passes it to the activity's reward
 * loading, and any other mode turns it into a lobby action name.
 */
package app.club;

import android.view.KeyEvent;

import com.galronor.app.MainActivity;

import java.util.function.IntConsumer;

public final class IntSelectorConsumer implements IntConsumer {
    public final int mode;
    public final KeyEvent.Callback owner;
    public IntSelectorConsumer(KeyEvent.Callback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override public void accept(int value) {
        switch (mode) {
            case 0:
                ((MainActivity) owner).loadRewards(value);
                return;
            // 1 maps to "vip" and 2 to "diamonds". Every other value, including 0, maps to
            // "bonus". The owner must be a `LobbyView` here.
            default:
                ((LobbyView) owner).router.dispatchAction(value == 1 ? "vip" : value == 2 ? "diamonds" : "bonus");
        }
    }
}
