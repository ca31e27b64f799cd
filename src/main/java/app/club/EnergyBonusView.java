/*
 * A View that draws one shared energy bitmap as the largest square that fits, centred in its
 * bounds.
 */
package app.club;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.galronor.app.R;

public final class EnergyBonusView extends View {
    /**
     * Shared by every instance; loadBitmap fills it once.
     */
    public static Bitmap bitmap;
    /**
     * Anti-aliasing and bitmap filtering are on, so the scaled bitmap draws smoothly.
     */
    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public EnergyBonusView(Context context) {
        super(context);
        setContentDescription("Energia");
        loadBitmap(context);
    }

    /**
     * Synchronized, so concurrent first calls decode only once. inScaled false skips density
     * scaling, and inSampleSize 2 halves each dimension.
     */
    public static synchronized Bitmap loadBitmap(Context context) {
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_energy_v2, options);
        }

        return bitmap;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 200 by 120 view gives size 120, left 40 and top 0, so the bitmap fills x
        // 40..160 and y 0..120.
        float size = Math.min(this.getWidth(), this.getHeight());
        Bitmap image = loadBitmap(this.getContext());
        float left = (this.getWidth() - size) / 2.0F;
        float top = (this.getHeight() - size) / 2.0F;
        RectF rectF = new RectF(left, top, left + size, top + size);
        // A null source rect draws the whole bitmap, scaled into the square.
        canvas.drawBitmap(image, null, rectF, paint);
    }

}
