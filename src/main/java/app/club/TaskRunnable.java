/*
 * Wraps several small deferred UI actions in one Runnable type, chosen by kind; target and
 * argument are cast to the types that kind expects. Kind 0 routes a lobby action name. Kind 1
 * redeems a VIP card. Kind 2 adds a VIP label to an overlay. Kind 3 moves to the next emote. Kind
 * 4 pulses a table view. Any other kind does nothing.
 */
package app.club;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroupOverlay;
import android.widget.LinearLayout;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public final void run() {
        switch (this.kind) {
            case 0: {
                LobbyView lobbyView = (LobbyView) this.target;
                String actionName = (String) this.argument;
                lobbyView.router.dispatchAction(actionName);
                return;
            }
            case 4: {
                DominoTableView dominoTableView = (DominoTableView) this.target;
                View view = (View) this.argument;
                // Checked at run time, so nothing pulses once the table is inactive or the view is
                // detached.
                if (dominoTableView.active && view.isAttachedToWindow()) {
                    UiBuilder.pulse(view);
                }
                return;
            }
            case 3: {
                DominoTableView dominoTableView = (DominoTableView) this.target;
                SoundManager soundManager = (SoundManager) this.argument;
                // The running flag is cleared before playNextEmote is called with the sound
                // manager.
                dominoTableView.emoteRunning = false;
                dominoTableView.playNextEmote(soundManager);
                return;
            }
            case 1: {
                 EconomyScreen economyScreen = (EconomyScreen) this.target;
                // The card id is read from the JSON argument; the text is the success message
                // shown for the request.
                economyScreen.sendRequest("/shop/vip/redeem", ApiClient.jsonOf("cardID", ((JSONObject)this.argument).optString("id")), "Cartão VIP resgatado. Confira a validade na área VIP.");
                return;
            }
            case 2: {
                 OverlayAttachListener overlayAttachListener = (OverlayAttachListener) this.target;
                LinearLayout container = (LinearLayout) this.argument;
                // Skipped when animations are disabled system-wide or the container is no longer
                // attached.
                if (ValueAnimator.areAnimatorsEnabled() && container.isAttachedToWindow()) {
                    FloatLabelView effectView = new FloatLabelView(overlayAttachListener.owner.activity, "VIP", null);

                    // Views added to a ViewGroupOverlay are not laid out by their parent, so the
                    // label is given the container's bounds by hand.
                    effectView.layout(0, 0, container.getWidth(), container.getHeight());
                    ViewGroupOverlay viewOverlay = container.getOverlay();
                    viewOverlay.add(effectView);
                }
                return;
            }
        }
    }
}
