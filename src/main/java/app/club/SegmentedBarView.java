/*
 * Decorative bar split into equal segments along its width, or along its height when vertical.
 * Each onDraw paints every segment as a darker outer fill, a lighter inset fill and a thin inner
 * outline. The view is hidden from accessibility.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class SegmentedBarView extends View {
  public final int segments;
  public final boolean vertical;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public SegmentedBarView(Context context, int segments, boolean vertical) {
    super(context);
    this.segments = segments;
    this.vertical = vertical;
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Gap of 2 dp between segments, converted to pixels.
    float gap = 2 * getResources().getDisplayMetrics().density;
    // Each segment: filled outer rect, inset fill, then a thin inner outline.
    for (int index = 0; index < segments; index += 1) {
      // For example, a horizontal bar 300 px wide with 3 segments at density 2 gets lefts 1, 101
      // and 201 and widths of 96 (100 minus the 4 px gap).
      float left = vertical ? 1 : 1 + getWidth() * index / (float) segments;
      float top = vertical ? 1 + getHeight() * index / (float) segments : 1;
      float width = vertical ? getWidth() - 2 : getWidth() / (float) segments - gap;
      // Horizontal cells are 4 px shorter than the view; vertical cells lose the gap from each
      // slot's height.
      float height = vertical ? getHeight() / (float) segments - gap : getHeight() - 4;
      RectF cell = new RectF(left, top, left + width, top + height);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xFFBCAD92);
      canvas.drawRoundRect(cell, 3, 3, paint);
      // Each inset takes 2 px from every side, so the outline sits 4 px inside the outer edge;
      // with zero segments nothing is drawn.
      cell.inset(2, 2);
      paint.setColor(0xFFF6F1E3);
      canvas.drawRoundRect(cell, 3, 3, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1);
      paint.setColor(0xFFDBD3BE);
      cell.inset(2, 2);
      canvas.drawRoundRect(cell, 3, 3, paint);
    }
  }
}
