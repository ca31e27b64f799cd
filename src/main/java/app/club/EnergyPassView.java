/*
 * Draws a decorative oval table badge: gold gradient rim, dark band, wood texture clipped to an
 * inner oval, light contour, and the formatted energy amount above a caption. The bitmap is
 * decoded once in the constructor and one Paint is reused, so onDraw resets shader and style after
 * each use. The view is hidden from accessibility.
 */
package app.club;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.galronor.app.MainActivity;
import com.galronor.app.R;

/**
 * Oval table image showing an energy amount per pass.
 */
public final class EnergyPassView extends View {
    public final long energy;

    public final Bitmap tableImage;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);

    public EnergyPassView(MainActivity activity, long energy) {
        super(activity);
        this.energy = energy;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each dimension; the image is stretched to the view bounds
        // anyway.
        options.inSampleSize = 4;
        tableImage = BitmapFactory.decodeResource(getResources(), R.drawable.table_wood, options);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override public void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();

        int[] colors = { 0xFFFFEBA7, 0xFF9C641B, 0xFFF7D57D };
        paint.setShader(new LinearGradient(0, 0, w, h, colors, null, Shader.TileMode.CLAMP));
        canvas.drawOval(1, h * 0.05f, w - 1, h * 0.98f, paint);
        // Without clearing the shader the next oval would paint with the gradient instead of the
        // solid color.
        paint.setShader(null);

        paint.setColor(0xFF4C2D18);
        canvas.drawOval(w * 0.035f, h * 0.11f, w * 0.965f, h * 0.89f, paint);

        // Wood texture clipped to the inner oval.
        int clip = canvas.save();
        Path field = new Path();
        field.addOval(w * 0.055f, h * 0.13f, w * 0.945f, h * 0.87f, Path.Direction.CW);
        canvas.clipPath(field);
        // decodeResource can return null, in which case the inner oval shows only the dark band.
        if (tableImage != null) {
            canvas.drawBitmap(tableImage, null, new RectF(0, 0, w, h), paint);
        }
        canvas.restoreToCount(clip);

        // Field contour over the wood texture.
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with width but never drops below one pixel; at 300 px wide it is 2.
        paint.setStrokeWidth(Math.max(1f, w / 150f));
        paint.setColor(0xCCFFF2BE);
        canvas.drawOval(w * 0.065f, h * 0.145f, w * 0.935f, h * 0.85f, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(0xFFFFF1C7);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        String price = UiBuilder.formatAmount(energy);
        paint.setTextSize(w * 0.17f);
        // Shrink the amount until it fits inside the oval.
        while (paint.measureText(price) > w * 0.78f) paint.setTextSize(paint.getTextSize() * 0.95f);
        canvas.drawText(price, w / 2, h * 0.55f, paint);
        paint.setTextSize(w * 0.043f);
        canvas.drawText("ENERGIA / PASSE", w / 2, h * 0.72f, paint);
    }
}
