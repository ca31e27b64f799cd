/*
 * Draws one of several small line icons, picked by name, on top of a TextView. Each icon is drawn
 * in a 44-unit square that is centered in the view and scaled to the view's shorter side. Icons
 * are stroked, except for the filled knobs on "filters" and the three filled dots drawn for "more"
 * or any name the code does not recognize. The view's tag chooses between two colors.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

public final class IconView extends TextView {
    /**
     * Anti-aliasing is on for the strokes and dots.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Compared with equals on each draw, so it must not be null. Names are case-sensitive.
     */
    public final String iconName;

    public IconView(Context context, String iconName) {
        super(context);
        this.iconName = iconName;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Every translate and scale below is undone by restoreToCount at the end, so drawing that
        // happens after this method keeps its original coordinates.
        int saveCount = canvas.save();
        // Icons are drawn in a 44x44 box, centered and scaled to fit the view.
        float scale = Math.min(getWidth(), getHeight()) / 44.0F;
        float viewWidth = getWidth();
        float boxSize = 44.0F * scale;
        // Worked example: an 88x44 view gives scale 1 and a box size of 44. The box is shifted by
        // (22, 0), which centers it horizontally.
        canvas.translate((viewWidth - boxSize) / 2.0F, (getHeight() - boxSize) / 2.0F);
        canvas.scale(scale, scale);
        // getTag is compared through the string's equals. A null tag or any other tag object
        // therefore gets the second color.
        int color = "gold-header".equals(getTag()) ? -12178162 : -7273;
        Paint paint = this.paint;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.7F);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (this.iconName.equals("bell")) {
            Path path = new Path();
            path.moveTo(13.0f, 28.0f);
            path.quadTo(16.0f, 25.0f, 16.0f, 20.0f);
            path.cubicTo(16.0f, 11.0f, 28.0f, 11.0f, 28.0f, 20.0f);
            path.quadTo(28.0f, 25.0f, 31.0f, 28.0f);
            path.close();
            canvas.drawPath(path, paint);
            // On Android, an arc from 0 to 180 degrees sweeps clockwise through the bottom. This
            // draws the lower half of a small oval just under the bell body.
            canvas.drawArc(20.0f, 28.0f, 24.0f, 33.0f, 0.0f, 180.0f, false, paint);
        } else if (this.iconName.equals("history")) {
            // The arc starts at -100 degrees and sweeps 315 degrees, which leaves an opening at
            // the upper left. The short arrow lines drawn next sit in that opening.
            canvas.drawArc(13.0f, 12.0f, 33.0f, 32.0f, -100.0f, 315.0f, false, paint);
            canvas.drawLine(13.0f, 11.0f, 13.0f, 18.0f, paint);
            canvas.drawLine(13.0f, 18.0f, 19.0f, 18.0f, paint);
            canvas.drawLine(23.0f, 17.0f, 23.0f, 23.0f, paint);
            canvas.drawLine(23.0f, 23.0f, 28.0f, 25.0f, paint);
        } else if (this.iconName.equals("menu")) {
            canvas.drawLine(12.0f, 15.0f, 32.0f, 15.0f, paint);
            canvas.drawLine(12.0f, 22.0f, 32.0f, 22.0f, paint);
            canvas.drawLine(12.0f, 29.0f, 32.0f, 29.0f, paint);
        } else if (this.iconName.equals("chat")) {
            canvas.drawRoundRect(10.0f, 12.0f, 31.0f, 28.0f, 4.0f, 4.0f, paint);
            Path path = new Path();
            path.moveTo(16.0f, 28.0f);
            path.lineTo(14.0f, 33.0f);
            path.lineTo(23.0f, 28.0f);
            canvas.drawPath(path, paint);
        } else if (this.iconName.equals("filters")) {
            for (int i = 0; i < 3; i++) {
                // Gives rows at y 15, 22 and 29. The middle row's knob sits at x 27 and the other
                // two at x 17.
                int y = (i * 7) + 15;
                float knobX = i == 1 ? 27.0f : 17.0f;
                canvas.drawLine(11.0f, y, 33.0f, y, paint);
                // The style switches to FILL only for the knob and goes back to STROKE, so the
                // next row's line is stroked again.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(knobX, y, 2.8f, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        } else {
            // Reached for "more" and for every unrecognized name. Only this branch leaves the
            // shared paint in FILL style.
            paint.setStyle(Paint.Style.FILL);
            for (int x : new int[]{15, 22, 29}) {
                canvas.drawCircle(x, 22.0f, 1.7f, paint);
            }
        }
        canvas.restoreToCount(saveCount);
    }
}
