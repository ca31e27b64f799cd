package app.club;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Process;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import s4.n_2;

/**
 * One Runnable handles several small tasks, chosen by kind. The types of target and argument
 * depend on kind and are cast unchecked, so a wrong pair throws ClassCastException.
 */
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
                String string = (String) this.argument;
                lobbyView.listener.setStyle(string);
                return;
            }
            case 4: {
                DominoTableView dominoTableView = (DominoTableView) this.target;
                View view = (View) this.argument;
                // Pulses only while the table is active and the view is still attached, because
                // this may run after the view is gone.
                if (dominoTableView.active && view.isAttachedToWindow()) {
                    UiBuilder.pulse(view);
                }
                return;
            }
            case 3: {
                DominoTableView dominoTableView = (DominoTableView) this.target;
                SoundManager soundManager = (SoundManager) this.argument;
                // Marks the current emote finished before the queue moves on.
                dominoTableView.emoteRunning = false;
                dominoTableView.playNextEmote(soundManager);
                return;
            }
            case 6: {
                n_2 holder = (n_2) this.target;
                e5.a_2 supplied = (e5.a_2) this.argument;
                // After the first call, b no longer equals n_2.d, so a second call throws.
                if (holder.b != n_2.d) throw new IllegalStateException("provide() can be called only once.");
                f5.g_2 handler;
                // Reading and clearing a, and setting b, happen together under the holder's lock.
                synchronized (holder) {
                   handler = holder.a;
                    holder.a = null;
                    holder.b = supplied;
                }
                // Throws NullPointerException if a was already null.
                handler.getClass();
                return;
            }
            case 8: {
                t4.a_2 threadConfig = (t4.a_2) this.target;
                Runnable runnable = (Runnable)this.argument;
                // Priority and policy apply to the thread running this task, before the runnable.
                // A null policy leaves the current one in place.
                Process.setThreadPriority(threadConfig.c);
                StrictMode.ThreadPolicy policy = threadConfig.d;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                runnable.run();
                return;
            }
            case 1: {
                 EconomyScreen economyScreen = (EconomyScreen) this.target;
                economyScreen.sendRequest("/shop/vip/redeem", ApiClient.jsonOf("cardID", ((JSONObject)this.argument).optString("id")), "Cartão VIP resgatado. Confira a validade na área VIP.");
                return;
            }
            case 2: {
                 OverlayAttachListener overlayAttachListener = (OverlayAttachListener) this.target;
                LinearLayout linearLayout = (LinearLayout) this.argument;
                // Skipped when animators are disabled system-wide or the layout is detached.
                // Overlay views are not laid out, so the effect gets the layout's current size by
                // hand.
                if (ValueAnimator.areAnimatorsEnabled() && linearLayout.isAttachedToWindow()) {
                    RiveEffectView effectView = new RiveEffectView(overlayAttachListener.overlayOwner.context, "VIP", null);

                    effectView.layout(0, 0, linearLayout.getWidth(), linearLayout.getHeight());
                    ViewOverlay viewOverlay = linearLayout.getOverlay();
                    viewOverlay.add(effectView);
                }
                return;
            }

            case 5: {
                j.t_2 fontTarget = (j.t_2) this.target;
                fontTarget.b((Typeface) this.argument);
                return;
            }

            case 7: {
                 s4.m_2 set = (s4.m_2) this.target;
                e5.a_2 supplied = (e5.a_2) this.argument;
                // Under the set's lock: while b is null, the supplier is kept in a. Otherwise
                // get() is called and its result goes into b.
                synchronized (set) {
                    if (set.b == null) {
                        set.a.add(supplied);
                    } else {
                        set.b.add(supplied.get());
                    }
                }
                return;
            }
           default: {
                Callable callable = (Callable) this.target;
                m5.c_2 completer = (m5.c_2) this.argument;
                Object object;
                t4.i_2 future;

                try {
                    // A null result is swapped for n0.h_2.j. Any Exception, from call() or from
                    // completing, goes to completer.g.
                    object = callable.call();
                    future = (t4.i_2) completer.e;
                    if (object == null) {
                        object = n0.h_2.j;
                    }
                    if (n0.h_2.i.j(future, null, object)) {
                        n0.h_2.c(future);
                    }
                    return;
                } catch (Exception exception) {
                    completer.g(exception);
                }
                return;
            }
        }
    }
}
