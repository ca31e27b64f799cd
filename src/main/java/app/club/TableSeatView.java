/*
 * Custom view that draws one tile split into two halves of pips, the left value on top and the
 * right value below. onDraw insets the view bounds and calls the static drawTile, which can also
 * draw onto any other canvas. drawTile paints a shadow, a border, a face and a divider line, then
 * calls drawPips once for each half.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class TableSeatView extends View {

    public final int left, right;
    public final boolean highlighted;

    public TableSeatView(Context context, int left, int right, boolean highlighted) {
        super(context);
        this.left = left;
        this.right = right;
        this.highlighted = highlighted;
        // setShadowLayer on shapes needs software rendering on many Android versions, so this view
        // turns off hardware layers for itself.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c);
        // The 2 px inset keeps the border and rounded corners inside the view.
        RectF bounds = new RectF(2, 2, getWidth() - 2, getHeight() - 2);
        drawTile(c, bounds, left, right, highlighted);
    }

    public static void drawTile(Canvas c, RectF bounds, int left, int right, boolean highlighted) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(highlighted ? 0xFFE7BD56 : 0x80000000);
        paint.setShadowLayer(5f, 1f, 3f, 0x99000000);
        // The shadow shape is shifted 3 px down and slightly right, so it shows under the tile
        // drawn next.
        c.drawRoundRect(new RectF(bounds.left + 1, bounds.top + 3, bounds.right + 2, bounds.bottom + 4), 7f, 7f, paint);
        paint.clearShadowLayer();

        paint.setColor(highlighted ? 0xFFE6BC55 : 0xFFBAAB91);
        c.drawRoundRect(bounds, 7f, 7f, paint);

        RectF inner = new RectF(bounds.left + 2, bounds.top + 2, bounds.right - 2, bounds.bottom - 3);
        paint.setColor(0xFFF9F5E9);
        c.drawRoundRect(inner, 6f, 6f, paint);
        paint.setColor(0xFF807261);
        // The stroke scales with tile width, so 80 px gives 2 px, with a floor of 1 px.
        paint.setStrokeWidth(Math.max(1f, bounds.width() / 40f));
        c.drawLine(inner.left + 2, inner.centerY(), inner.right - 2, inner.centerY(), paint);

        drawPips(c, paint, left, new RectF(inner.left + 2, inner.top + 2, inner.right - 2, inner.centerY() - 2));
        drawPips(c, paint, right, new RectF(inner.left + 2, inner.centerY() + 2, inner.right - 2, inner.bottom - 2));
    }

    public static void drawPips(Canvas canvas, Paint paint, int value, RectF b) {
        paint.setColor(0xFF241F1A);
        // Pip radius is 9.5% of the half's shorter side, at least 1.5 px; a 40 by 20 half gives
        // 1.9.
        float r = Math.max(1.5f, Math.min(b.width(), b.height()) * 0.095f);
        float left = b.left + b.width() * 0.23f, cx = b.centerX(), right = b.right - b.width() * 0.23f;
        float top = b.top + b.height() * 0.23f, cy = b.centerY(), bottom = b.bottom - b.height() * 0.23f;
        // Layout: 1 is the center, 2 one diagonal, 3 that diagonal plus the center, 4 the corners,
        // 5 the corners plus the center, 6 the corners plus both middle sides; 0 draws nothing.
        if (value == 1 || value == 3 || value == 5) canvas.drawCircle(cx, cy, r, paint);
        if (value >= 2) { canvas.drawCircle(left, top, r, paint); canvas.drawCircle(right, bottom, r, paint); }
        if (value >= 4) { canvas.drawCircle(right, top, r, paint); canvas.drawCircle(left, bottom, r, paint); }
        if (value == 6) { canvas.drawCircle(left, cy, r, paint); canvas.drawCircle(right, cy, r, paint); }
    }

}
