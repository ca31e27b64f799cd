/*
 * A horizontal row container whose background is a wooden table drawn in code: a rounded outline
 * with a raised bump at the middle of its top edge, filled with a dark gradient, overlaid with a
 * faint wood bitmap and a sheen, then edged with a gold line and a thinner inner line. All drawing
 * shares one Paint, so each step sets the style, shader and alpha it needs.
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
import android.widget.LinearLayout;

import com.galronor.app.MainActivity;
import com.galronor.app.R;

public final class WoodTableView extends LinearLayout {
    public final Paint woodPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Bitmap woodTexture;

    public WoodTableView(MainActivity activity) {
        super(activity);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the texture at a quarter of its width and height, one sixteenth of the pixels.
		options.inSampleSize = 4;
		woodTexture = BitmapFactory.decodeResource(getResources(), R.drawable.table_wood, options);
        // ViewGroups skip onDraw by default; without this the table would not be painted.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setPadding(UiBuilder.dp(activity, 5), UiBuilder.dp(activity, 8), UiBuilder.dp(activity, 5), UiBuilder.dp(activity, 3));
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Shrinks the drawing area by 4dp in width and 2dp in height, matching the 2dp and 1dp
        // shift below, so the outline and its stroke keep a margin on every side.
        float width = getWidth() - 4f * density;
        float height = getHeight() - 2f * density;
        // Corners are 27dp unless that passes 40% of the height; at density 3 with a 100px tall
        // area they become 40px.
        float corner = Math.min(27f * density, height * .4f);
        float center = width / 2f;
        // Half-width of the top bump: 47dp, or 16% of the width when that is smaller.
        float medallion = Math.min(47f * density, width * .16f);
        canvas.save();
        canvas.translate(2f * density, density);
        // Rounded table outline with a raised bump in the middle of the top edge.
        Path outline = new Path();
		// The top edge runs at 9dp; the bump curves up to y 0 at the centre and back down.
		outline.moveTo(corner, 9f * density);
		outline.lineTo(center - medallion, 9f * density);
		outline.cubicTo(center - .55f * medallion, 9f * density, center - .5f * medallion, 0, center, 0);
		outline.cubicTo(center + .5f * medallion, 0, center + .55f * medallion, 9f * density, center + medallion, 9f * density);
		outline.lineTo(width - corner, 9f * density);
		outline.quadTo(width, 9f * density, width, 9f * density + corner);
		outline.lineTo(width, height - corner);
		outline.quadTo(width, height, width - corner, height);
		outline.lineTo(corner, height);
		outline.quadTo(0, height, 0, height - corner);
		outline.lineTo(0, 9f * density + corner);
		outline.quadTo(0, 9f * density, corner, 9f * density);
        outline.close();
		woodPaint.setStyle(Paint.Style.FILL);
		// The stroke colours below leave their alpha on the paint; the fill starts opaque.
		woodPaint.setAlpha(255);
		woodPaint.setShader(new LinearGradient(0, 0, 0, height, new int[] { 0xFF59452A, 0xFF2D241A, 0xFF191610, 0xFF352516 }, new float[] { 0f, .12f, .5f, 1f }, Shader.TileMode.CLAMP));
        canvas.drawPath(outline, woodPaint);
		woodPaint.setShader(null);
		// This clip keeps the texture and sheen inside the outline and is undone before the
		// strokes.
		int clip = canvas.save();
        canvas.clipPath(outline);
		if (woodTexture != null) {
			woodPaint.setAlpha(41);
			// A null source rect stretches the whole bitmap over the area, without keeping its
			// aspect ratio.
			canvas.drawBitmap(woodTexture, null, new RectF(0, 0, width, height), woodPaint);
			woodPaint.setAlpha(255);
		}
		// Faint gold at both sides and a lighter tint in the middle.
		woodPaint.setShader(new LinearGradient(0, 0, width, 0, new int[] { 0x1FAA7A26, 0x08FFFFFF, 0x1FAA7A26 }, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, woodPaint);
		woodPaint.setShader(null);
        canvas.restoreToCount(clip);
		woodPaint.setStyle(Paint.Style.STROKE);
		woodPaint.setColor(0xFFE1B148);
		woodPaint.setStrokeWidth(1.8f * density);
        canvas.drawPath(outline, woodPaint);
        float inset = 2f * density;
        int insetClip = canvas.save();
        canvas.translate(inset, inset);
        // Scaling about the already shifted origin maps the outline into a rect 2dp inside every
        // edge, giving the thinner inner line.
        canvas.scale((width - 2f * inset) / width, (height - 2f * inset) / height);
		woodPaint.setColor(0xBFFFF4CD);
		woodPaint.setStrokeWidth(.6f * density);
        canvas.drawPath(outline, woodPaint);
        canvas.restoreToCount(insetClip);
        // Undoes the first translate by restoring the outer save.
        canvas.restore();
    }
}
