/*
 * Draws an energy amount as five rounded cells side by side, filling them left to right and
 * colouring the fill with one of five palettes chosen by how many full bars lie below the current
 * one. The view only reads the energy fixed at construction, clamped to zero or more, and also
 * states it through its content description.
 */
package app.club;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.galronor.app.MainActivity;

public final class EnergyBarView extends View {
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final long energy;

    public EnergyBarView(MainActivity activity, long energy) {
		super(activity);
		this.energy = Math.max(0L, energy);
		setContentDescription("Energia disponível: " + UiBuilder.formatAmount(this.energy) + " energia. Cada bloco equivale a vinte energia.");
    }

    @Override public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        float spacing = 2f * density;
        // Four 2dp gaps sit between five equal cells; a view too narrow for the gaps gets
        // zero-width cells.
        float cellWidth = Math.max(0f, (width - spacing * 4f) / 5f);
        long visibleEnergy = Math.max(1L, energy);
        // Each full bar holds 10000 units over five cells of 2000; the palette changes per full bar.
        long blocks = (visibleEnergy - 1L) / 10000L;
        // The minus-one, plus-one form keeps an exact multiple full: 20000 gives blocks 1 and fill
        // 10000, while 12500 gives blocks 1 and fill 2500, so cell 0 is full, cell 1 a quarter and
        // the rest empty. Zero energy fills nothing.
        long fillRemaining = energy <= 0L ? 0L : ((energy - 1L) % 10000L) + 1L;
        int[][] palettes = {
			{ 0xFF258F68, 0xFFB7F2A0 },
			{ 0xFF267DB5, 0xFF8DE0FF },
			{ 0xFF854EBB, 0xFFD9A6FF },
			{ 0xFFBA8821, 0xFFFFE59A },
			{ 0xFF6C8FA9, 0xFFE5F6FF } };
        for (int index = 0; index < 5; index++) {
            float left = index * (cellWidth + spacing);
            float right = left + cellWidth;
            float amount = Math.min(1f, Math.max(0f, (fillRemaining - index * 2000L) / 2000f));
            float inset = density / 3f;
            RectF rect = new RectF(left + inset, inset, right - inset, height - inset);
            Path clip = new Path();
			clip.addRoundRect(rect, spacing, spacing, Path.Direction.CW);
            int restore = canvas.save();
            canvas.clipPath(clip);
			barPaint.setColor(0xFF17382F);
            canvas.drawRect(rect, barPaint);
            // The palette index wraps, so the sixth full bar reuses the first colours.
            barPaint.setShader(new LinearGradient(left, 0, right, 0, palettes[(int)(blocks % palettes.length)][0], palettes[(int)(blocks % palettes.length)][1], Shader.TileMode.CLAMP));
            canvas.drawRect(left, 0, left + cellWidth * amount, height, barPaint);
			// Shader cleared so the border below uses its plain colour.
			barPaint.setShader(null);
            canvas.restoreToCount(restore);
			barPaint.setStyle(Paint.Style.STROKE);
			barPaint.setStrokeWidth(.6f * density);
			barPaint.setColor(0x99DCAF32);
			canvas.drawRoundRect(rect, spacing, spacing, barPaint);
			// Back to FILL so the next cell's dark background is filled, not outlined.
			barPaint.setStyle(Paint.Style.FILL);
        }
    }
}
