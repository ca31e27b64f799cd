/*
 * Animates one reaction that travels from a start point to an end point inside this overlay.
 * update is given the elapsed seconds and moves, scales, rotates and fades the 64 dp icon. onDraw
 * paints the extras for each type at the end point: a water drop and splash, smoke puffs, or a
 * ring and particle bursts. Premium reactions fly along an arc before landing, while others appear
 * at the target at once. On landing ("ready") the sound manager plays the reaction sound once, and
 * an effect view may be added behind the icon. dismiss detaches the view and runs the callback
 * once.
 */
package app.club;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class ReactionView extends FrameLayout {
    /**
     * Side lengths, in dp, of the effect view added on landing, chosen per type in update.
     */
    private static final float RIVE_EFFECT_SIZE_DP = 136f;
    private static final float GHOST_EFFECT_SIZE_DP = 112f;
    private static final float PUMPKIN_EFFECT_SIZE_DP = 176f;
    /**
     * Timings in seconds: the premium flight length, how long the pumpkin stays visible after
     * landing, the wait before a water drop starts, and the ghost's fade length.
     */
    private static final float PREMIUM_GIFT_SHOW_DELAY_SEC = 0.62f;
    private static final float PUMPKIN_PRELAUNCH_SEC = 0.32f;
    private static final float WATER_START_GIFT_SYNC_SEC = 0.3f;
    private static final float GHOST_FADE_SEC = 1.7f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String reactionType;
    public final boolean premium;
    public final SoundManager soundManager;
    public final float startX;
    public final float startY;
    public final float endX;
    public final float endY;
    public final Runnable onDismiss;
    public final View icon;
    public final boolean animationsDisabled;

    /**
     * Seconds since the animation began, as last passed to update; onDraw reads it as well.
     */
    public float time;
    /**
     * Set on the first ready frame so the reaction sound plays only once.
     */
    public boolean triggered;
    /**
     * Effect view added on landing; a non-null value also stops a second one from being added.
     */
    public FloatLabelView impactView;
    public ValueAnimator animator;
    /**
     * Once true, dismiss returns at once; it is also set on detach, so onDismiss does not run
     * after a detach.
     */
    public boolean dismissed;
    public final Runnable hideRunnable = this::dismiss;

    public ReactionView(Context context, String reaction, float startX, float startY, float endX, float endY,
                 boolean premium, SoundManager soundManager, Runnable onDismiss) {
        super(context);
        this.reactionType = reaction;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.premium = premium;
        this.soundManager = soundManager;
        this.onDismiss = onDismiss;
        // Read once here, so a later change to the system animator setting is not picked up; when
        // disabled, every reaction is ready at once and the static branches below apply.
        this.animationsDisabled = !ValueAnimator.areAnimatorsEnabled();
        setWillNotDraw(false);
        setClipChildren(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // The icon is positioned with setX/setY in update and centered there by subtracting 32 dp.
        icon = UiBuilder.makeReactionView(64, context, reaction);
        addView(icon, new LayoutParams(dp(64), dp(64)));
        setClickable(false);
    }

    /**
     * Replaces the top byte of an ARGB color with alpha clamped to 0..1 and scaled to 255, e.g.
     * alpha 0.5 gives round(127.5) = 128, so 0x80; the color's own alpha is discarded.
     */
    public static int withAlpha(int color, float alpha) {
        int value = Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        return (value << 24) | (color & 0x00FFFFFF);
    }

    public final int dp(float value) {
        return UiBuilder.dp(getContext(), value);
    }

    /**
     * Seconds since landing, never negative; for a premium water reaction landing is at 0.3 + 0.62
     * = 0.92 s, so time 1.2 gives 0.28.
     */
    public final float timeSinceLanding() {
        return Math.max(0f, time - premiumDelay() - waterDelay());
    }

    /**
     * Flight duration: 0.62 s for premium reactions with animations on, otherwise zero, so they
     * land at once.
     */
    public final float premiumDelay() {
        return premium && !animationsDisabled ? PREMIUM_GIFT_SHOW_DELAY_SEC : 0f;
    }

    /**
     * Only premium water reactions wait 0.3 s before the drop starts moving.
     */
    public final float waterDelay() {
        return "vip_water".equals(reactionType) && premium && !animationsDisabled
                ? WATER_START_GIFT_SYNC_SEC : 0f;
    }

    /**
     * With both delays zero this holds from the very first frame.
     */
    public final boolean isReady() {
        if (animationsDisabled) return true;
        return time >= premiumDelay() + waterDelay();
    }

    /**
     * Called each frame with seconds since start; all coordinates are in this view's space, and
     * the icon and effect are placed with setX/setY rather than by layout.
     */
    public final void update(float elapsedTime) {
        this.time = elapsedTime;
        // Flight progress from 0 to 1 over the premium delay, counted after the water delay, e.g.
        // a premium non-water reaction at time 0.31 gives 0.5, the top of the arc; with no premium
        // delay it is 1.
        float progress = premiumDelay() == 0f ? 1f : Math.max(0f,
                Math.min(1f, (time - waterDelay()) / premiumDelay()));
        float readyTime = timeSinceLanding();
        boolean ready = isReady();
        if (ready && !triggered) {
            triggered = true;
            soundManager.playReaction(reactionType, this);
        }
        float x = startX + (endX - startX) * progress;
        // Straight path from start to end, lifted by a sine arc that peaks mid-flight: 45 dp for
        // "vip_" types, otherwise 30 dp plus 0.15 of the horizontal distance in dp, capped at 65,
        // e.g. 200 dp apart gives 30 + 30 = 60 dp.
        float y = startY + (endY - startY) * progress - (float) Math.sin(progress * Math.PI) * dp(reactionType.startsWith("vip_") ? 45f : Math.min(65f, 30f + Math.abs(endX - startX) / getResources().getDisplayMetrics().density * 0.15f));
        // Without the flight animation the icon sits at its target right away.
        if (!(premium && !animationsDisabled)) {
            x = endX;
            y = endY;
        }

        // Added once at index 0 so it draws beneath the icon, centered on the end point; water and
        // smoke instead draw their effect in onDraw.
        if (ready && !animationsDisabled && impactView == null && !"vip_water".equals(reactionType) && !"vip_smoke".equals(reactionType)) {
            boolean ghost = "vip_ghost".equals(reactionType);
            boolean pumpkin = "vip_pumpkin".equals(reactionType);
            float effectSize = ghost ? GHOST_EFFECT_SIZE_DP : pumpkin ? PUMPKIN_EFFECT_SIZE_DP : RIVE_EFFECT_SIZE_DP;
            int effectPixels = dp(effectSize);
            String animation = ghost ? "Ghost" : pumpkin ? "Pumpkin" : "Impact";
            impactView = new FloatLabelView(getContext(), animation, null);
            LayoutParams params = new LayoutParams(effectPixels, effectPixels);
            addView(impactView, 0, params);
            impactView.setX(endX - effectPixels / 2f);
            impactView.setY(endY - effectPixels / 2f);
        }

        boolean pumpkin = "vip_pumpkin".equals(reactionType);
        // Wobble amplitude falls linearly from 1 at landing to 0 at 1.5 s.
        float wobbleFade = Math.max(0f, 1 - readyTime / 1.5f);

        float wobble;
        if (animationsDisabled) {
            wobble = 0f;
        } else {
            // Fading wobble after landing; "clap" shakes faster.
            wobble = (float) Math.sin(("clap".equals(reactionType) ? 32 : 19) * readyTime) * wobbleFade;
        }
        // Falls from 1 to 0 over the first 0.32 s after landing; below it widens the icon by up to
        // 20% and flattens it by up to 12%.
        float landingSquash = animationsDisabled ? 0f : Math.max(0f, 1 - readyTime / PUMPKIN_PRELAUNCH_SEC);
        // Pumpkin-only flash that decays to 0 within 0.18 s of landing; it drives the pumpkin's
        // launch shake and stretch.
        float launchFlash = pumpkin && ready && !animationsDisabled
                ? Math.max(0f, 1 - readyTime / 0.18f) : 0f;
        // Base scale per type: ghost 1.375; pumpkin 1.34375 in flight and 1.75 once landed (1.5
        // without animations); smoke 1; all others 0.875 in flight and 1.25 after landing.
        float iconScale = "vip_ghost".equals(reactionType) ? 1.375f
                : pumpkin ? (animationsDisabled ? 1.5f : ready ? 1.75f : 1.34375f)
                : "vip_smoke".equals(reactionType) ? 1f
                : ready ? 1.25f : 0.875f;

        // The ghost hides as it lands; the pumpkin stays visible while fading for 0.32 s after
        // landing, then hides, leaving its effect view.
        boolean hideIcon = "vip_ghost".equals(reactionType) && ready && !animationsDisabled
                || pumpkin && ready && !animationsDisabled && readyTime >= PUMPKIN_PRELAUNCH_SEC;
        icon.setVisibility(hideIcon ? View.INVISIBLE : View.VISIBLE);
        icon.setAlpha(pumpkin && ready && !animationsDisabled
                ? Math.max(0f, 1 - readyTime / PUMPKIN_PRELAUNCH_SEC) : 1f);
        // In flight the pumpkin tilts from -18 to +8 degrees with a triple wiggle, and other types
        // spin with progress (banana a full turn); after landing they rock by up to 10 degrees, or
        // 5 for "vip_cool".
        icon.setRotation(animationsDisabled ? 0f
                : pumpkin ? ready ? (float) Math.sin(readyTime * 24) * 5 * launchFlash
                        : -18 + 26 * progress + (float) Math.sin(progress * Math.PI * 3) * 8
                : ready ? ("vip_cool".equals(reactionType) ? 5 : 10) * wobble
                        : ("banana".equals(reactionType) ? 360 : 18) * progress);

        // For the ghost, the rotation set above is replaced by a ±9 degree sway driven by total
        // time.
        if ("vip_ghost".equals(reactionType)) {
            icon.setRotation(animationsDisabled ? 0f : (float) Math.sin(time * 9) * 9);
            if (ready && !animationsDisabled) {
                // The ghost drifts sideways while flying up and fading out.
                x += (float) Math.sin(readyTime * 4) * dp(18);
                // Rises 25 dp per second after landing.
                y -= dp(readyTime * 25);
                icon.setAlpha(Math.max(0f, 1 - readyTime / GHOST_FADE_SEC));
            }
        } else if ("vip_smoke".equals(reactionType) && ready) {
            icon.setVisibility(View.INVISIBLE);
        } else if ("vip_water".equals(reactionType)) {
            icon.setVisibility(View.INVISIBLE);
        } else if (!animationsDisabled && ("vip_royal".equals(reactionType) || "thumbs".equals(reactionType))) {
            // Royal and thumbs hop up by as much as 5 dp at each wobble peak.
            y -= dp(5) * Math.abs(wobble);
        }

        // The pumpkin's squash grows from 0.78 to 1 on both axes during flight, then it stretches
        // wide and flat during the launch flash; other types use landingSquash, and "laugh" also
        // stretches vertically by up to 12% with the wobble.
        float squashX = pumpkin
                ? ready ? 1f + launchFlash * 0.22f : 0.78f + progress * 0.22f
                : 1f + landingSquash * 0.2f;
        float squashY = pumpkin
                ? ready ? 1 - launchFlash * 0.24f : 0.22f * progress + 0.78f
                : 1 - landingSquash * 0.12f + ("laugh".equals(reactionType) ? Math.abs(wobble) * 0.12f : 0f);
        icon.setScaleX(iconScale * squashX);
        icon.setScaleY(iconScale * squashY);
        // The icon is 64 dp square, so subtracting 32 dp centers it on x and y.
        icon.setX(x - dp(32));
        icon.setY(y - dp(32));
        // Fade the whole reaction out at the end of its 2.6s lifetime.
        setAlpha(animationsDisabled ? 1f : Math.min(1f, Math.max(0f, (2.6f - time) / 0.25f)));
        // Requests a redraw so onDraw paints the extras for the new time.
        invalidate();
    }

    /**
     * Idempotent: cancels any animator and pending hide, removes itself if the parent is a
     * ViewGroup, then runs onDismiss exactly once.
     */
    public final void dismiss() {
        if (dismissed) return;
        dismissed = true;
        removeCallbacks(hideRunnable);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss.run();
    }

    /**
     * Cleans up like dismiss but does not run onDismiss; since dismissed is set, a later dismiss
     * call does nothing.
     */
    @Override public final void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        dismissed = true;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Water has no effect view: before landing it draws the falling drop (only once the water
        // delay has passed), and after landing it draws the splash.
        if ("vip_water".equals(reactionType)) {
            paint.setStyle(Paint.Style.FILL);
            // With animations off, the splash is frozen at 0.15 s after landing.
            float readyTime = animationsDisabled ? 0.15f : timeSinceLanding();

            boolean dropStarted = time >= waterDelay();
            if (!isReady()) {
                if (dropStarted) {
                    // The falling water drop.
                    float dropProgress = premiumDelay() == 0f ? 1f : Math.max(0f,
                            Math.min(1f, (time - waterDelay()) / premiumDelay()));
                    float dropX = startX + (endX - startX) * dropProgress;
                    float dropY = startY + (endY - startY) * dropProgress
                            - (float) Math.sin(dropProgress * Math.PI) * dp(45);
                    // The drop is a 26 x 32 dp oval with a diagonal gradient, following the same
                    // arc shape as the icon's flight.
                    paint.setShader(new LinearGradient(
                            dropX - dp(13), dropY - dp(16), dropX + dp(13), dropY + dp(16),
                            0xFFA6FFFF, 0xFF08ADCA, Shader.TileMode.CLAMP));
                    canvas.drawOval(dropX - dp(13), dropY - dp(16),
                            dropX + dp(13), dropY + dp(16), paint);
                    // The shader must be cleared first, or the highlight's solid color would be
                    // ignored.
                    paint.setShader(null);
                    paint.setColor(0xD9FFFFFF);
                    canvas.drawOval(dropX - dp(8), dropY - dp(10), dropX - dp(2), dropY - dp(1), paint);
                }
            } else {
                // The splash: a puddle plus droplets flying outwards.
                paint.setColor(withAlpha(0xFF31CEDE, Math.max(0f, 0.7f - readyTime * 0.5f)));
                // The puddle grows for 0.5 s up to 66.5 x 27 dp, while its alpha falls from 0.7 to
                // 0 at 1.4 s.
                float halfWidth = dp(34 + 65 * Math.min(readyTime, 0.5f)) / 2f;
                float halfHeight = dp(16 + 22 * Math.min(readyTime, 0.5f)) / 2f;
                canvas.drawOval(endX - halfWidth, endY - halfHeight,
                        endX + halfWidth, endY + halfHeight, paint);
                // Nine droplets set 40 degrees apart move outward from 12 dp to at most 77 dp
                // (growth stops at 1.3 s), sink by 26 dp times their squared age, point along
                // their direction and fade out by 1.2 s.
                for (int i = 0; i < 9; i++) {
                    double angle = Math.PI * 2 * i / 9;
                    float particle = Math.min(readyTime, 1.3f);
                    float radius = dp(12 + 50 * particle);
                    float px = endX + (float) Math.cos(angle) * radius;
                    float py = endY + (float) Math.sin(angle) * radius + dp(particle * particle * 26);
                    paint.setColor(withAlpha(0xFF7DEDF5,
                            Math.max(0f, 1 - readyTime / 1.2f)));
                    // save and restore keep each rotation local to one droplet.
                    canvas.save();
                    canvas.rotate((float) Math.toDegrees(angle), px, py);
                    canvas.drawRoundRect(px - dp(2.5f), py - dp(6), px + dp(2.5f),
                            py + dp(6), dp(3), dp(3), paint);
                    canvas.restore();
                }
            }
        } else if ("vip_smoke".equals(reactionType) && isReady()) {
            paint.setStyle(Paint.Style.FILL);
            // Four staggered puffs rising and growing while they fade.
            for (int i = 0; i < 4; i++) {
                // Puffs start 0.24 s apart, so the fourth appears 0.72 s after landing. Each rises
                // from 23 dp above the end point at 42 dp per second, sways around a point 12 dp
                // to the right, grows, and fades from 0.55 alpha to 0 at 1.4 s of its own age.
                // With animations off, all four sit at age 0.35.
                float p = animationsDisabled ? 0.35f : Math.max(0f, timeSinceLanding() - i * 0.24f);
                if (p <= 0f) continue;
                paint.setColor(withAlpha(0xFFE9E2D5, Math.max(0f, 1f - p / 1.4f) * 0.55f));
                float puffX = endX + dp((float) Math.sin(p * 4f) * 12f + 12f);
                float puffY = endY - dp(42f * p + 23f);
                float halfWidth = dp(p * 15f + 9f) / 2f;
                float halfHeight = dp(p * 18f + 12f) / 2f;
                canvas.drawOval(puffX - halfWidth, puffY - halfHeight,
                        puffX + halfWidth, puffY + halfHeight, paint);
            }
        } else if (isReady() && !animationsDisabled && !"vip_ghost".equals(reactionType) && !"vip_pumpkin".equals(reactionType)) {
            // Default burst: a ring that expands from 20 to 35 dp radius while fading over 0.32 s,
            // then particles for the type that fade over 1.65 s.
            float readyTime = timeSinceLanding();
            float ring = Math.max(0f, 1 - readyTime / 0.32f);
            float ringRadius = dp((1 - ring) * 15 + 20);
            float burst = 1 - Math.min(1f, readyTime / 1.65f);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2f));
            paint.setColor(withAlpha(0xFFE1B148, 0.85f * ring));
            canvas.drawCircle(endX, endY, ringRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            if ("clap".equals(reactionType)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(withAlpha(0xFFE1B148, burst));
                // Three 108 degree arcs at radii 24, 30.5 and 37 dp, rotating 28 degrees per
                // second.
                for (int i = 0; i < 3; i++) {
                    float rx = dp(24 + i * 6.5f);
                    canvas.drawArc(endX - rx, endY - rx, endX + rx, endY + rx,
                            29 + 28 * readyTime, 108f, false, paint);
                }
                paint.setStyle(Paint.Style.FILL);
            } else if ("laugh".equals(reactionType)) {
                paint.setColor(withAlpha(0xFF7DDCF0, burst));
                // Four drops, two on each side at ±26 dp, bobbing by ±12 dp, with odd-numbered
                // ones 12 dp lower.
                for (int i = 0; i < 4; i++) {
                    float x = endX + dp((i < 2 ? -26f : 26f));
                    float y = endY + dp(((float) Math.sin(readyTime * 12 + i) * 12) + ((i % 2) * 12));
                    canvas.drawRoundRect(x - dp(2), y - dp(4), x + dp(2), y + dp(4), dp(2), dp(2), paint);
                }
            } else {
                // Particles are evenly spaced around the end point and drift from 23 to 44 dp out
                // by 1.4 s; confetti uses 12 that cycle three colors and fall 13 dp per second,
                // other types use 5 in one color; banana draws circles and the rest draw diamonds.
                int count = "confetti".equals(reactionType) ? 12 : 5;
                int[] confettiColors = new int[]{0xFFE7B557, 0xFF76DADE, 0xFFD98978};
                for (int i = 0; i < count; i++) {
                    double angle = Math.PI * 2 * i / count;
                    float distance = dp(23 + 15 * Math.min(readyTime, 1.4f));
                    float particleX = endX + (float) Math.cos(angle) * distance;
                    float particleY = endY + (float) Math.sin(angle) * distance + (reactionType.equals("confetti") ? dp(readyTime * 13) : 0);
                    paint.setColor(withAlpha(reactionType.equals("confetti") ? confettiColors[i % confettiColors.length] :
                            0xFFE1B148, Math.max(0f, 1 - readyTime / 1.65f)));
                    if (reactionType.equals("banana")) {
                        canvas.drawCircle(particleX, particleY, dp(3), paint);
                    } else {
                        drawDiamond(canvas, particleX, particleY, dp(5));
                    }
                }
                if (reactionType.equals("vip_cool")) {
                    paint.setColor(withAlpha(0xFFFFFFFF, Math.max(0f, 1 - readyTime / 1.65f)));
                    // Extra sparkle up and to the right, whose size pulses between 6 and 13 dp.
                    float gemSize = dp((Math.abs((float) Math.sin(readyTime * 6)) * 0.7f + 0.6f) * 10f);
                    drawDiamond(canvas, endX + dp(15), endY - dp(10), gemSize);
                }
            }
        }
    }

    /**
     * Four-pointed star with tips at the given radius on the axes and inner corners at a quarter
     * of it on the diagonals; a new Path is built on every call.
     */
    public final void drawDiamond(Canvas canvas, float x, float y, float radius) {
        Path path = new Path();
        path.moveTo(x, y - radius);
        path.lineTo(x + radius * 0.25f, y - radius * 0.25f);
        path.lineTo(x + radius, y);
        path.lineTo(x + radius * 0.25f, y + radius * 0.25f);
        path.lineTo(x, y + radius);
        path.lineTo(x - radius * 0.25f, y + radius * 0.25f);
        path.lineTo(x - radius, y);
        path.lineTo(x - radius * 0.25f, y - radius * 0.25f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
