/*
 * Runs one of several small deferred UI steps on a stored payload, with the kind picking the step:
 * view animations, screen reloads, a chat poll, badge name rotation, replay ticks and a reward
 * burst. Several kinds schedule the next step themselves, making repeating loops that end when
 * their guard fails. The class has no mutable fields, so every effect lands on the payload.
 */
package app.club;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.navigation.ActivityHolder;

/**
 * One Runnable for several small deferred UI tasks, chosen by kind. The payload's type depends on
 * the kind and is cast unchecked, so a wrong pair throws ClassCastException.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object payload;

    public UiTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Kind 20 has no case and, like any unlisted kind, falls to the default, which casts the
        // payload to View.
        switch (this.kind) {
            case 9: {
                // End of UiBuilder.pulse: the view scales back from 103.5% to its own size.
                View view = (View) this.payload;
                view.animate().scaleX(1f).scaleY(1f).setDuration(140).start();
                return;
            }
            case 10: {
                // A league action from the lobby finished, so the clubs screen reloads.
                ActionRouter router = (ActionRouter) this.payload;
                router.activity.loadClubs();
                return;
            }
            case 11: {
                // Runs once a Google access was linked from the account menu: the profile reloads,
                // so the new link shows.
                ActionRouter router = (ActionRouter) this.payload;
                router.activity.loadProfile();
                return;
            }
            case 12: {
                // The chat poll: the newest page is fetched again.
                ((ChatDialogController) this.payload).loadMessages(null);
                return;
            }
            case 13: {
                // "Voltar aos clubes" leaves the club screen.
                ((ActivityHolder) this.payload).close();
                return;
            }
            case 14: {
                ((Dialog) this.payload).dismiss();
                return;
            }
            case 15: {
                // Shows the next rotating name and schedules the one after it.
                CardBadgeView badge = (CardBadgeView) this.payload;
                // The index wraps: with three names, index 2 becomes 0. An empty rotatingNames
                // makes the remainder divide by zero and throw ArithmeticException.
                badge.nameIndex = (badge.nameIndex + 1) % badge.rotatingNames.length;
                badge.layoutText();
                // scheduleRotation is called after the new text is laid out, so each step queues
                // the next one.
                badge.scheduleRotation();
                return;
            }
            case 16: {
                // One sweep of the band across the text, from fully off the left edge (-0.3) to
                // fully off the right edge (1.3), the same path ShimmerAttachListener uses.
                ShimmerTextView text = (ShimmerTextView) this.payload;
                // With animators disabled in system settings, or with the view detached, no sweep
                // starts and shimmerPosition keeps its last value.
                if (!text.isAttachedToWindow() || !ValueAnimator.areAnimatorsEnabled()) return;
                // The band travels 1.6 units over 750 ms, easing in and out.
                ValueAnimator animator = ValueAnimator.ofFloat(-0.3f, 1.3f);
                animator.setDuration(750);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(update -> {
                    text.shimmerPosition = (Float) update.getAnimatedValue();
                    text.invalidate();
                });
                // The view keeps the running animator, replacing any earlier reference.
                text.shimmerAnimator = animator;
                animator.start();
                return;
            }
            case 17: {
                ((HistoryPanel) this.payload).loadHistory();
                return;
            }
            case 18: {
                // No usable fix arrived in time; the waiting join gets the error.
                ((LocationFinder) this.payload).finish("Não foi possível obter a localização a tempo. Tente novamente em um local com melhor sinal.", null);
                return;
            }
            case 19: {
                ((ShimmerAttachListener) this.payload).start();
                return;
            }
            case 21: {
                // Replay tick: one event per step while playing; at the end playback stops and the
                // button reads "Reproduzir" again.
                ReplayPanel panel = (ReplayPanel) this.payload;
                // A paused panel ends the chain here, because nothing is posted again.
                if (!panel.playing) return;
                // position runs from 0 to events.length(): with 5 events the tick at position 4
                // reaches 5, and the next tick stops playback.
                if (panel.position >= panel.events.length()) {
                    panel.stopPlayback();
                    return;
                }
                panel.position++;
                panel.refresh();
                // Posting tickTask again 900 ms later keeps playback stepping while playing stays
                // true.
                panel.handler.postDelayed(panel.tickTask, 900);
                return;
            }
            case 22: {
                // Energy coins fly to 79% of the width, diamonds (when any) to 35%, over the 980 ms
                // that AnimationUpdater's burst branch plays.
                RewardBurstView burst = (RewardBurstView) this.payload;
                // Once dismissed, the burst shows no rewards and starts no animator.
                if (burst.dismissed) return;
                burst.showReward(false, burst.energy, 0.79f);
                if (burst.diamonds > 0) burst.showReward(true, burst.diamonds, 0.35f);
                // The new animator replaces whatever burst.animator held before.
                burst.animator = ValueAnimator.ofFloat(0f, 1f);
                burst.animator.setDuration(980);
                burst.animator.addUpdateListener(new AnimationUpdater(3, burst));
                burst.animator.start();
                return;
            }
            case 23: {
                ((FloatLabelView) this.payload).dismiss();
                return;
            }
            default: {
                // Kind 24, the dealing badge: the face-down hand spreads out from the middle.
                View badge = (View) this.payload;
                if (!badge.isAttachedToWindow() || !ValueAnimator.areAnimatorsEnabled()) return;
                // Only the horizontal scale starts small, so the badge widens from a 20% sliver
                // while fading in from fully transparent over 420 ms.
                badge.setScaleX(0.2f);
                badge.setAlpha(0f);
                badge.animate().scaleX(1f).alpha(1f).setDuration(420).setInterpolator(new DecelerateInterpolator()).start();
                return;
            }
        }
    }
}
