/*
 * Draws a club badge layer by layer: a shield with an offset shadow, a gradient rim, a smaller
 * inner fill, a thin outline, a crown, up to two initials and a small diamond. The constructor
 * reads the club name and cover style, with "imperial" as the default; only "manaus" changes the
 * first colour of the inner gradient. onDraw maps a centred square onto a 0–100 unit space, so
 * every coordinate below is in those units. A single Paint is reused throughout, which is why
 * style, shader and alpha are reset between layers.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import java.util.Locale;

import org.json.JSONObject;

public final class CoverBadgeView extends View {
    public final String clubName;
    public final String coverStyle;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CoverBadgeView(Context context, JSONObject club) {
        super(context);
        this.clubName = club.optString("name");
        JSONObject cover = club.optJSONObject("cover");
        this.coverStyle = cover != null ? cover.optString("style", "imperial") : "imperial";
        // Screen readers skip this decorative view.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        RectF bounds = new RectF(0.0f, 0.0f, width, height);
        int saveCount = canvas.save();
        // Example: in a 300×200 view, unitSize is 200, the origin moves to (50, 0) and the scale
        // is 2, so unit point (50, 50) lands at the view centre (150, 100).
        float unitSize = Math.min(bounds.width(), bounds.height());
        float left = bounds.centerX() - (unitSize / 2.0f);
        canvas.translate(left, bounds.centerY() - (unitSize / 2.0f));
        float scale = unitSize / 100.0f;
        canvas.scale(scale, scale);
        Paint paint = this.paint;

        // The shield outline is reused for the shadow, rim, inner fill and outline layers.
        Path path = new Path();
        path.moveTo(14.0f, 5.0f);
        path.lineTo(86.0f, 5.0f);
        path.quadTo(96.0f, 5.0f, 96.0f, 17.0f);
        path.lineTo(93.0f, 59.0f);
        path.cubicTo(91.0f, 79.0f, 69.0f, 92.0f, 50.0f, 96.0f);
        path.cubicTo(31.0f, 92.0f, 9.0f, 79.0f, 7.0f, 59.0f);
        path.lineTo(4.0f, 17.0f);
        path.quadTo(4.0f, 5.0f, 14.0f, 5.0f);
        path.close();

        paint.setStyle(Paint.Style.FILL);
        // Clearing the shader is needed because a shader set on the Paint would override the solid
        // shadow colour.
        paint.setShader(null);
        paint.setColor(-14412021);
        // Offset shadow copy of the shield
        canvas.save();
        canvas.translate(0.0f, 2.5f);
        canvas.drawPath(path, paint);
        canvas.restore();
        int[] rimColors = {-3914, -2708653, -8039139, -1456263};
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        paint.setShader(
                new LinearGradient(0.0f, 0.0f, 100.0f, 100.0f, rimColors, null, tileMode));
        canvas.drawPath(path, paint);
        int innerSaveCount = canvas.save();
        // Scaling around (50, 50) shrinks the shield toward its centre, so the top edge at y=5
        // moves to 50+(5−50)×0.86≈11.3 and the rim gradient stays visible around it.
        canvas.scale(0.86f, 0.86f, 50.0f, 50.0f);
        int[] innerColors = {
                "manaus".equals(this.coverStyle) ? -14401482 : -13028049,
                -15721448};
        paint.setShader(new LinearGradient(0.0f, 0.0f, 100.0f, 100.0f, innerColors, null, tileMode));
        canvas.drawPath(path, paint);
        canvas.restoreToCount(innerSaveCount);
        paint.setShader(null);
        int outlineSaveCount = canvas.save();
        canvas.scale(0.78f, 0.78f, 50.0f, 50.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(1946153403);
        paint.setStrokeWidth(0.9f);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(outlineSaveCount);
        paint.setStyle(Paint.Style.FILL);
        Path crown = new Path();
        crown.moveTo(36.0f, 20.6f);
        crown.lineTo(43.28f, 26.68f);
        crown.lineTo(50.0f, 19.0f);
        crown.lineTo(56.72f, 26.68f);
        crown.lineTo(64.0f, 20.6f);
        crown.lineTo(60.36f, 32.6f);
        crown.lineTo(39.64f, 32.6f);
        crown.close();
        // setColor also set the alpha from the outline colour, so full opacity is restored before
        // the crown is filled.
        paint.setAlpha(255);
        int[] crownColors = {-3914, -3630529};
        paint.setShader(new LinearGradient(0.0f, 19.0f, 0.0f, 35.0f, crownColors, null, tileMode));
        canvas.drawPath(crown, paint);
        paint.setShader(null);

        // Two code points are taken, not two chars, so a surrogate pair is never split. Example: "
        // ab cd" gives "AB", and an empty name gives empty initials. Locale.ROOT keeps the
        // upper-casing independent of the device language.
        String trimmed = this.clubName.trim();
        int initialsEnd = trimmed.offsetByCodePoints(0,
                Math.min(2, trimmed.codePointCount(0, trimmed.length())));
        String initials = trimmed.substring(0, initialsEnd)
                .toUpperCase(Locale.ROOT);

        paint.setColor(-3890);
        paint.setTypeface(Typeface.create("serif", Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        // Shrink the text until it fits, down to a minimum size
        float fontSize = 32.0f;
        // Starting at 32, each pass lowers the size by 1 until the text is at most 66 units wide
        // or the size reaches 20, so there are at most 12 shrinks and the size never goes below
        // 20.
        while (true) {
            paint.setTextSize(fontSize);
            if (!(paint.measureText(initials) > 66.0f) || !(paint.getTextSize() > 20.0f)) {
                break;
            }
            fontSize = paint.getTextSize() - 1.0f;
        }

        // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically on y=54.
        canvas.drawText(
                initials,
                50.0f,
                54.0f - ((paint.ascent() + paint.descent()) / 2.0f),
                paint);

        paint.setColor(-2247073);
        int diamondSaveCount = canvas.save();
        // The 4.5-unit square drawn next is centred on (50, 81), the rotation pivot, so it turns
        // in place into a diamond.
        canvas.rotate(45.0f, 50.0f, 81.0f);
        canvas.drawRect(47.75f, 78.75f, 52.25f, 83.25f, paint);
        canvas.restoreToCount(diamondSaveCount);

        // Restoring to the first save count undoes the translate and scale, along with any save
        // left open.
        canvas.restoreToCount(saveCount);
    }
}
