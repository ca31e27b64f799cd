/*
 * A custom view that paints one of two pictures, chosen by constructor: a ticket built from a JSON
 * description, or a small stroked icon picked by name. Both modes draw in a fixed design space and
 * scale the canvas to the view, so the coordinates below are design units, not pixels. A single
 * Paint is reused between draws, so each branch sets the color, style and shader it relies on.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

// Draws either a match ticket from JSON data or a small toolbar icon by name.
public final class DrawableIconView extends View {
    public final Paint paint;
    public final Object data;
    /**
     * 0 for the ticket (JSON data) and 1 for the named icon (String data); onDraw casts data by
     * this value.
     */
    public final int mode;

    public DrawableIconView(Context context, String name) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mode = 1;
        this.data = name;
        // Marked unimportant for accessibility, so screen readers skip the drawing.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public DrawableIconView(MainActivity activity, JSONObject data) {
        super(activity);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mode = 0;
        this.data = data;
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                int ticketSave = canvas.save();
                // Stretches a 129 × 75 design box to the view without keeping its aspect ratio, so
                // a 258 × 75 view doubles widths only.
                canvas.scale(getWidth() / 129f, getHeight() / 75f);
                JSONObject json = (JSONObject) this.data;
                boolean pointMode = json.optBoolean("pointMode");
                boolean noLeague = json.isNull("leagueID");
                // free needs both no point mode and a stake of 0, so a point-mode ticket is never
                // free.
                boolean free = !pointMode && json.optLong("stake") == 0L;
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                int[] colors = {-137304, -6527973, -535171};
                LinearGradient gradient = new LinearGradient(0f, 0f, 129f, 75f, colors, null, tileMode);
                Paint paint = this.paint;
                paint.setShader(gradient);
                // The outer shape starts at y 5, leaving the top band for the two tiles drawn
                // later, which reach above it.
                canvas.drawRoundRect(0f, 5f, 129f, 75f, 35f, 35f, paint);
                paint.setShader(new LinearGradient(0f, 5f, 129f, 75f,
                    new int[] {
                        pointMode ? -14190456 : !noLeague ? -2983375 : free ? -15773635 : -13952498,
                        pointMode ? -15779509 : !noLeague ? -11065841 : free ? -16305112 : -14938103
                    }, null, tileMode));
                canvas.drawRoundRect(4f, 9f, 125f, 71f, 31f, 31f, paint);
                // The shader is cleared before the outline, or the gradient would override the
                // plain color.
                paint.setShader(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(-855641410);
                paint.setStrokeWidth(0.8f);
                canvas.drawRoundRect(7f, 12f, 122f, 68f, 28f, 28f, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-3641);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                paint.setTextSize(pointMode || free ? 17f : 24f);
                canvas.drawText(
                    json.optBoolean("tournament") ? "TORNEIO"
                        : pointMode ? "PONTOS" : free ? "GRÁTIS" : UiBuilder.formatAmount(json.optLong("stake")),
                    64.5f, 45f, paint
                );
                paint.setTextSize(pointMode ? 7f : 6f);
                canvas.drawText(
                    json.optBoolean("tournament") ? "300 PONTOS"
                        : pointMode ? "ENTRADA · " + UiBuilder.formatAmount(json.optLong("pointEntry"))
                        : free ? "" : json.optString("passMode").equals("plus") ? "PASSE+ · SEM COMPRA" : noLeague ? "PASSE" : "LIGA · PASSE",
                    64.5f, 56f, paint
                );
                for (int index = 0; index < 2; index++) {
                    int tileSave = canvas.save();
                    // Each tile turns about (64, 14): the first by −19°, the second by 18° and 11
                    // units further right; restoreToCount undoes the turn before the next tile.
                    canvas.rotate(index == 0 ? -19f : 18f, 64f, 14f);
                    paint.setColor(-529971);
                    int offset = index * 11;
                    canvas.drawRoundRect(52 + offset, 0f, 66 + offset, 23f, 2f, 2f, paint);
                    paint.setColor(-14016231);
                    paint.setStrokeWidth(0.7f);
                    canvas.drawLine(54 + offset, 11f, 64 + offset, 11f, paint);
                    canvas.drawCircle(59 + offset, 5f, 1f, paint);
                    canvas.drawCircle(56 + offset, 17f, 1f, paint);
                    canvas.drawCircle(62 + offset, 17f, 1f, paint);
                    canvas.restoreToCount(tileSave);
                }
                canvas.restoreToCount(ticketSave);
                break;
            default:
                int iconSave = canvas.save();
                // Fits a 44 × 44 square and centers it: an 88 × 60 view gets scale 60/44 ≈ 1.36
                // and shifts 14 pixels right and none down.
                float scale = Math.min(getWidth(), getHeight()) / 44f;
                canvas.translate((getWidth() - 44f * scale) / 2f, (getHeight() - 44f * scale) / 2f);
                canvas.scale(scale, scale);
                Paint iconPaint = this.paint;
                iconPaint.setColor(-11174248);
                iconPaint.setStrokeWidth(2f);
                iconPaint.setStyle(Paint.Style.STROKE);
                iconPaint.setStrokeCap(Paint.Cap.ROUND);
                String name = (String) this.data;
                if ("search".equals(name)) {
                    canvas.drawCircle(19f, 19f, 7f, iconPaint);
                    canvas.drawLine(24f, 24f, 30f, 30f, iconPaint);
                } else if ("bell".equals(name)) {
                    Path path = new Path();
                    path.moveTo(13f, 28f);
                    path.quadTo(16f, 25f, 16f, 20f);
                    path.cubicTo(16f, 11f, 28f, 11f, 28f, 20f);
                    path.quadTo(28f, 25f, 31f, 28f);
                    path.close();
                    canvas.drawPath(path, iconPaint);
                    canvas.drawArc(20f, 28f, 24f, 33f, 0f, 180f, false, iconPaint);
                } else {
                    canvas.scale(0.72f, 0.72f, 22f, 22f);
                    Path path = new Path();
                    path.moveTo(12f, 18f);
                    path.lineTo(17f, 18f);
                    path.lineTo(23f, 13f);
                    path.lineTo(23f, 31f);
                    path.lineTo(17f, 26f);
                    path.lineTo(12f, 26f);
                    path.close();
                    canvas.drawPath(path, iconPaint);
                    canvas.drawArc(22f, 15f, 32f, 29f, -65f, 130f, false, iconPaint);
                    canvas.drawArc(22f, 11f, 38f, 33f, -65f, 130f, false, iconPaint);
                }
                canvas.restoreToCount(iconSave);
                break;
        }
    }
}
