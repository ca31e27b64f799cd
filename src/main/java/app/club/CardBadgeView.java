/*
 * Draws a square club card: a finish-specific background bitmap, scaled to fit the view, with the
 * card's uppercased name laid onto a skewed name plate in the artwork. The constructor takes the
 * name and appearance from a JSON card. applyAppearance resolves the bitmap through a cache shared
 * by all instances, styles the text paint, then calls layoutText, which rebuilds the StaticLayout
 * that onDraw paints. scheduleRotation posts rotateTask after four seconds only while the view is
 * attached, visible and animations are on, and the window callbacks cancel it when those
 * conditions stop holding.
 */
package app.club;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.galronor.app.R;

import java.util.Locale;

import org.json.JSONObject;

public final class CardBadgeView extends View {
    /**
     * Coordinate space of the background artwork; onDraw maps it uniformly onto the view, so
     * NAME_BOX and the plate matrix are given in these units.
     */
    private static final RectF SOURCE = new RectF(0f, 0f, 1254f, 1254f);
    private static final RectF NAME_BOX = new RectF(14f, 7f, 290f, 119f);
    private static final int ROTATION_INTERVAL_MS = 4_000;
    /**
     * Static, so decoded backgrounds are shared by every badge and keyed by finish name.
     */
    public static final BitmapCache bitmapCache = new BitmapCache(24_000, 1);
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final String name;
    public final UiTask rotateTask = new UiTask(15, this);
    public StaticLayout textLayout;
    /**
     * When this has entries, layoutText shows rotatingNames[nameIndex] instead of name, and a
     * nameIndex past the end is clamped to the last entry.
     */
    public String[] rotatingNames;
    public Bitmap background;
    public int nameIndex;

    public CardBadgeView(Context context, JSONObject card) {
        super(context);
        // optString gives an empty string for a missing name, so the label is then blank.
        name = card.optString("name").toUpperCase(Locale.ROOT);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        applyAppearance(card.optJSONObject("appearance"));
    }

    public final void applyAppearance(JSONObject appearance) {
        // A null appearance, or one without a finish, falls back to gold.
        String finish = appearance == null ? "gold" : appearance.optString("finish", "gold");
        // Unknown finishes share the gold bitmap's cache entry.
        var key = finish;
        int resource = switch (finish) {
            case "emerald" -> R.drawable.clubhouse_v2_emerald;
            case "flamengo" -> R.drawable.clubhouse_v2_flamengo;
            case "obsidian" -> R.drawable.clubhouse_v2_obsidian;
            case "platinum" -> R.drawable.clubhouse_v2_platinum;
            case "sapphire" -> R.drawable.clubhouse_v2_sapphire;
            default -> {
                key = "gold";
                yield R.drawable.clubhouse_v2_gold;
            }
        };
        // A hit reuses a bitmap decoded for an earlier badge; only a miss decodes and stores one.
        var cached = bitmapCache.get(key);
        if (cached != null) {
            background = cached;
        } else {
            var options = new BitmapFactory.Options();
            // With density scaling off, the bitmap keeps its resource's pixel size, and onDraw
            // does all the scaling itself.
            options.inScaled = false;
            background = BitmapFactory.decodeResource(getResources(), resource, options);
            bitmapCache.put(key, background);
        }
        int accent = 0xfff6c85f;
        // The default accent equals the fallback hex; a string that Color.parseColor rejects
        // throws, and the default stays in place.
        if (appearance != null) try {
            accent = Color.parseColor(appearance.optString("accentHex", "#F6C85F"));
        } catch (Exception ignore) {
        }
        textPaint.setColor(0xfffff8e8);
        textPaint.setTypeface(Typeface.create("serif", Typeface.BOLD));
        textPaint.setShadowLayer(4f, 0f, 0f, accent);
        layoutText();
    }

    // Picks the largest text size whose layout fits the name plate without ellipsis.
    public final void layoutText() {
        var label = rotatingNames != null && rotatingNames.length != 0
                ? rotatingNames[Math.min(nameIndex, rotatingNames.length - 1)].toUpperCase(Locale.ROOT)
                : name;
        // Steps down by 2 from 52 to 22, so at most 16 layouts are built; if none fits, the loop
        // ends holding the size-22 layout, which may still be ellipsized.
        for (var size = 52f; size >= 22f; size -= 2f) {
            textPaint.setTextSize(size);
            // The layout width is NAME_BOX's 276 units, matching the clip that onDraw applies.
            textLayout = StaticLayout.Builder.obtain(label, 0, label.length(), textPaint, (int) NAME_BOX.width())
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setIncludePad(false)
                    .setMaxLines(2)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .build();
            // 108 leaves a little room inside the 112-unit-tall box; only the last line is checked
            // because END truncation with two max lines lands there.
            if (textLayout.getHeight() <= 108
                    && textLayout.getEllipsisCount(textLayout.getLineCount() - 1) == 0)
                break;
        }
        // The new layout and paint take effect on the next onDraw.
        invalidate();
    }

    public final void scheduleRotation() {
        // Removing first means at most one rotation is ever pending, however often this is called.
        removeCallbacks(rotateTask);
        // A single name has nothing to rotate to, so nothing is posted.
        if (isAttachedToWindow() && getWindowVisibility() == VISIBLE && ValueAnimator.areAnimatorsEnabled()
                && rotatingNames != null && rotatingNames.length > 1)
            postDelayed(rotateTask, ROTATION_INTERVAL_MS);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiBuilder.animateEntrance(this);
        scheduleRotation();
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(rotateTask);
        UiBuilder.resetView(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Regaining visibility re-runs every check in scheduleRotation rather than posting
        // directly.
        if (visibility == VISIBLE) scheduleRotation();
        else {
            removeCallbacks(rotateTask);
            UiBuilder.resetView(this);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) scheduleRotation();
        else
            removeCallbacks(rotateTask);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Uses the shorter side so the square art is never stretched: a 700×500 view gives size
        // 500, scale 500/1254 ≈ 0.399, and a 100-pixel horizontal offset to centre it.
        float size = Math.min(getWidth(), getHeight());
        var scale = size / SOURCE.width();
        canvas.save();
        canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(background, null, SOURCE, bitmapPaint);
        // Moves and skews the canvas onto the artwork's name plate.
        var plateValues = new float[]{1f, 0f, 862f, -.16776316f, 1f, 817f, 0f, 0f, 1f};
        var matrix = new Matrix();
        // Values run scaleX, skewX, transX, skewY, scaleY, transY: the plate origin sits at (862,
        // 817) in artwork units, and each unit to the right lifts y by about 0.168, so x=290 ends
        // up about 49 units above x=0.
        matrix.setValues(plateValues);
        canvas.concat(matrix);
        canvas.clipRect(NAME_BOX);
        // Centres the text vertically in the box: a 90-unit-tall layout starts at 63 − 45 = 18.
        canvas.translate(NAME_BOX.left, NAME_BOX.centerY() - textLayout.getHeight() / 2f);
        textLayout.draw(canvas);
        // A single restore undoes the scale, the plate matrix and the clip together.
        canvas.restore();
    }

}
