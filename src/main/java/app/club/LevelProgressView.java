/*
 * Paints a horizontal progress pill driven entirely by public fields: a fill for balance against
 * levelUnit, a thin strip for progress within the current level, and transient flash and shine
 * effects. reset cancels any animator, removes child views, recomputes target fractions from
 * balance and snaps the shown values to them; it runs when the view is hidden, detached, or its
 * window stops being visible. onDraw reads the fields every frame. It picks colours from premium,
 * tier, the time since changedAt and the sign of delta. It then layers fills, overlays and labels
 * inside a rounded clip, and draws outline strokes outside it.
 */
package app.club;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.FrameLayout;

/**
 * Pill-shaped balance bar drawn in onDraw, with an optional level strip, level badge and amount
 * label.
 */
public final class LevelProgressView extends FrameLayout {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    /**
     * Balance covered by one full bar and by each level step.
     */
    public long levelUnit = 10000L;
    public boolean premium, highlighted, active, visible = true, expired;
    /**
     * Level 1 draws no level strip or badge; the sign of delta picks a green or red gradient for
     * recent changes.
     */
    public int level = 1, delta;
    /**
     * fillFraction and levelFraction are targets, while shownFill and shownLevelFill are drawn
     * beneath them in gold; the alpha fields run 0 to 1 and are scaled to 0–255 when drawn.
     */
    public float fillFraction, levelFraction, shownFill, shownLevelFill, flashAlpha, shineAlpha, shinePosition;
    /**
     * A negative balance means none is known: reset then keeps the old fractions, and a negative
     * shownBalance hides the amount label; changedAt is a wall-clock millisecond time.
     */
    public long balance = -1, shownBalance = -1, changedAt;
    public ValueAnimator animator;
    public String tier = "";

    public LevelProgressView(Context context) {
        super(context);
        setWillNotDraw(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding drops any running animation, so the bar reappears at its resting values.
        if (!visible) reset();
        invalidate();
    }

    public final void reset() {
        removeAllViews();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (balance >= 0) {
            // Capped at a full bar. For example, 4,000 with a unit of 10,000 gives 0.4.
            fillFraction = Math.min(1f, (float) balance / levelUnit);
            shownBalance = balance;
            // Progress within the current level. For example, level 3 with 25,000 gives (25,000 −
            // 20,000) / 10,000 = 0.5.
            levelFraction = level > 1 ? (balance - (long) (level - 1) * levelUnit) / (float) levelUnit : 0f;
        }
        // Shown values are copied even when balance is negative, so they fall back to whatever
        // targets were already held.
        shownFill = fillFraction;
        shownLevelFill = levelFraction;
        shineAlpha = 0f;
        flashAlpha = 0f;
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) reset();
    }

    @Override
    public final void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        // Density converts the dp sizes below to pixels; the border inset is one dp.
        float scale = getResources().getDisplayMetrics().density;
        float inset = scale;
        // Half the height gives fully round ends.
        float radius = height / 2f;
        bounds.set(inset, inset, width - inset, height - inset);
        int start, end, stroke;
        if (!premium) {
            start = 0xff45b9a2;
            end = 0xffb7f2a0;
            stroke = 0xffb7e8cd;
        } else if ("diamond".equals(tier)) {
            start = 0xff77dceb;
            end = 0xffc4a5ff;
            stroke = end;
        } else if ("silver".equals(tier)) {
            start = 0xff9fc9d2;
            end = 0xffe6f2eb;
            stroke = end;
        } else {
            start = 0xffd7a951;
            end = 0xfffff1a8;
            stroke = 0xfffbe5a0;
        }
        long sinceStart = System.currentTimeMillis() - changedAt;
        // Ninety seconds after changedAt, the muted blue gradient overrides both tier and delta;
        // before that, a nonzero delta replaces the tier gradient but keeps the tier stroke.
        if (sinceStart >= 90_000L) {
            start = 0xff6268b0;
            end = 0xffa6aeea;
        } else if (delta > 0) {
            start = 0xff36c4a3;
            end = 0xffd7ff73;
        } else if (delta < 0) {
            start = 0xffc95750;
            end = 0xffffad72;
        }
        // Cycles through four colours starting at level 2: levels 2 and 6 use index 0 and level 5
        // uses index 3, while level 1 clamps to index 0.
        int levelNodeColor = new int[]{0xffffd16a, 0xff80e5f3, 0xffd4a5ff, 0xffffacce}[Math.max(0, level - 2) % 4];
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff10221f);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        int save = canvas.save();
        var clip = new Path();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Every fill, label and overlay until restoreToCount(save) stays inside the rounded pill.
        canvas.clipPath(clip);
        paint.setColor(0xffffd16a);
        // This gold layer shows only where shownFill exceeds fillFraction; for example, 0.6
        // against 0.4 leaves a gold band across 20% of the width.
        canvas.drawRect(0, 0, width * shownFill, height, paint);
        paint.setShader(new LinearGradient(0, 0, width, 0, start, end, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width * fillFraction, height, paint);
        paint.setShader(null);
        if (level > 1) {
            paint.setColor(0xffffd16a);
            canvas.drawRoundRect(0, height - 4f * scale, width * shownLevelFill, height - 1f * scale, 2f * scale, 2f * scale, paint);
            paint.setColor(levelNodeColor);
            canvas.drawRoundRect(0, height - 4f * scale, width * levelFraction, height - scale, 2f * scale, 2f * scale, paint);
        }
        // Sweeping highlight across the filled part of the bar.
        if (!expired && shineAlpha > 0) {
            int shineSave = canvas.save();
            canvas.clipRect(0, 0, width * fillFraction, height);
            float shineWidth = width * .22f;
            // A shinePosition of 0 puts the 22%-wide band just off the left edge (−0.22 width),
            // and 1 puts it at the right edge, so it sweeps fully across; the clip limits it to
            // the filled part.
            float shineLeft = (shinePosition * 1.22f - .22f) * width;
            paint.setShader(new LinearGradient(shineLeft, 0, shineLeft + shineWidth, 0,
                    new int[]{0x00ffffff, 0xb3ffffff, 0x00ffffff}, null, Shader.TileMode.CLAMP));
            paint.setAlpha(Math.round(shineAlpha * 255f));
            canvas.drawRect(shineLeft, 0, shineLeft + shineWidth, height, paint);
            paint.setShader(null);
            paint.setAlpha(255);
            canvas.restoreToCount(shineSave);
        }
        paint.setColor(0x47000000);
        // Three tick marks at the quarter widths, each one dp wide, spanning the middle 55% of the
        // height.
        for (int index = 1; index < 4; index++)
            canvas.drawRect(width * index / 4f, height * .225f, width * index / 4f + scale, height * .775f, paint);
        paint.setColor(0xe6ffffff);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        paint.setTextSize(height * .7f);
        if (premium)
            canvas.drawText("\u2727", 4f * scale, height * .76f, paint);
        else {
            float iconSize = 11f * scale, left = 3f * scale, top = (height - iconSize) / 2f;
            canvas.drawBitmap(EnergyBonusView.loadBitmap(getContext()), null, new RectF(left, top, left + iconSize, top + iconSize), EnergyBonusView.paint);
        }
        if (level > 1) {
            var label = "L" + level;
            paint.setTextSize(7f * scale);
            // The badge hugs the right end and is sized to its label plus padding.
            float badgeWidth = paint.measureText(label) + 5f * scale;
            paint.setColor(0xff10221f);
            float badgeLeft = width - badgeWidth - 3f * scale;
            canvas.drawRoundRect(badgeLeft, 2f * scale, width - 2f * scale, height - 2f * scale, radius, radius, paint);
            paint.setColor(levelNodeColor);
            canvas.drawText(label, badgeLeft + 2f * scale, height * .76f, paint);
        }
        if (shownBalance >= 0) {
            var label = UiBuilder.formatCompactAmount(shownBalance);
            paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);
            // Bars at least 14 dp tall get 10 dp text, and shorter bars get 8 dp.
            float textSize = (height / scale >= 14f ? 10f : 8f) * scale;
            paint.setTextSize(textSize);
            float legendLeft = 12f * scale;
            // Keeps the label clear of the level badge: level 3 reserves max(17, 1·5+8) = 17 dp,
            // and level 12 reserves max(17, 18) = 18 dp.
            float nodeRight = level > 1
                    ? width - Math.max(17f * scale, (String.valueOf(level).length() * 5 + 8) * scale)
                    : width - 4f * scale;
            // Floored at 1 so the shrink ratio below stays positive on very narrow bars.
            float maxWidth = Math.max(1f, nodeRight - legendLeft - 4f * scale);
            // Shrink the label until it fits between the icon and the level badge.
            if (paint.measureText(label) > maxWidth)
                paint.setTextSize(textSize * maxWidth / paint.measureText(label));
            float centerX = (legendLeft + nodeRight) / 2f;
            float pillHalfWidth = paint.measureText(label) / 2f + 2f * scale;
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xe610221f);
            canvas.drawRoundRect(centerX - pillHalfWidth, scale, centerX + pillHalfWidth, height - inset, radius, radius, paint);
            paint.setColor(0xfffff5db);
            var metrics = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs on the bar's vertical
            // midline.
            canvas.drawText(label, centerX, radius - (metrics.ascent + metrics.descent) / 2f, paint);
        }
        // Ends the pill clip so the strokes below are drawn over the full edge.
        canvas.restoreToCount(save);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(stroke);
        // Premium bars get a 1.5 dp outline, and others get 1 dp.
        paint.setStrokeWidth((premium ? 1.5f : 1f) * scale);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // The flash ring needs a positive alpha and one of the two flags; highlighted takes
        // precedence for the colour and draws the thinner 2.5 dp stroke.
        if (flashAlpha > 0 && (highlighted || active)) {
            paint.setColor(highlighted ? levelNodeColor : end);
            paint.setAlpha(Math.round(flashAlpha * 255f));
            paint.setStrokeWidth((highlighted ? 2.5f : 3f) * scale);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setAlpha(255);
        }
        if (shineAlpha > 0) {
            // The shine ring is still drawn when expired, in red instead of green, even though the
            // inner sweep above is skipped.
            paint.setColor(expired ? 0xfff17f69 : 0xffd7ff73);
            paint.setAlpha(Math.round(shineAlpha * 255f));
            paint.setStrokeWidth(2f * scale);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
