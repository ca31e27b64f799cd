/*
 * Custom-draws a navigation tab icon, chosen by tab name, in a 30x30 space that is stretched to
 * the view's size. Shapes go through fillPath, which draws an offset shadow, a gradient fill and a
 * thin outline. Lines go through strokePath, which draws a shadowed stroke. Both helpers use the
 * shared paint and the canvas field set in onDraw, so they only work during a draw. The "clubs"
 * tab draws a shared bitmap until showMascotIfReady adds a full-size FloatLabelView overlay. That
 * happens once per attachment, and detaching removes the overlay and clears the flag.
 */
package app.club;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import com.galronor.app.R;

public final class NavTabView extends FrameLayout {
    /**
     * Decoded once, the first time any instance is constructed, and then shared by every instance.
     */
    public static Bitmap brandBitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True while the overlay child is present. While it is true, the "clubs" case draws nothing
     * itself.
     */
    public boolean dodoShown;
    /**
     * Assigned at the start of each onDraw. Before the first draw it is null, so the path helpers
     * must not be called.
     */
    public Canvas canvas;
    public final String tab;
    public final boolean dark;

    public NavTabView(Context context, String tab, boolean dark) {
        super(context);
        // ViewGroups skip onDraw by default. Without this call none of the icon drawing would run.
        this.setWillNotDraw(false);
        this.tab = tab;
        this.dark = dark;
        if (brandBitmap == null) {
            brandBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brand_dodo);
        }
        // Screen readers skip this view.
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static Path circlePath(float cx, float cy, float radius) {
        Path path = new Path();
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        return path;
    }

    /**
     * Takes a width and height rather than right and bottom edges.
     */
    public static Path roundRectPath(float left, float top, float width, float height, float radius) {
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, left + width, top + height), radius, radius, Path.Direction.CW);
        return path;
    }

    // Body outline: straight sides, rounded shoulders rising to a peak at the top center.
    public static Path shirtPath(float left, float top, float width, float height) {
        // Example: shirtPath(1, 14, 16, 13) spans x 1 to 17, peaks at (9, 14), has shoulders at y
        // 20 and its bottom at 27. height must be at least 7 so the shoulder stays above the
        // rounded bottom corners.
        Path path = new Path();
        float bottom = height + top;
        path.moveTo(left + 1.0f, bottom);
        float lower = bottom - 1.0f;
        // Rounds the bottom corners with a radius of 1 unit. This is why height must leave room
        // below the shoulder.
        path.quadTo(left, bottom, left, lower);
        float shoulder = top + 6.0f;
        path.lineTo(left, shoulder);
        float neck = top + 2.0f;
        path.cubicTo(left, neck, width / 4.0f + left, top, (width / 2.0f) + left, top);
        float right = left + width;
        path.cubicTo((width * 3.0f) / 4.0f + left, top, right, neck, right, shoulder);
        path.lineTo(right, lower);
        path.quadTo(right, bottom, right - 1.0f, bottom);
        path.close();
        return path;
    }

    /**
     * Draws the path twice: first shifted 0.38 units down in one color as a shadow, then in place
     * in a second color. It leaves the paint in FILL style with no shader.
     */
    public final void strokePath(Path path, float strokeWidth) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // save and restore limit the shadow's offset to the first pass, so the main stroke lands
        // at the true position.
        canvas.save();
        canvas.translate(0.0f, 0.38f);
        paint.setColor(-1711279415);
        canvas.drawPath(path, paint);
        canvas.restore();
        paint.setColor(-15067887);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws in three passes: a solid shape shifted 0.8 units down as a shadow, the gradient fill,
     * then a 0.4-unit outline. The gradient runs from (3,0) to (25,30) in icon space, so it is
     * laid out across the whole icon and not per shape.
     */
    public final void fillPath(Path path) {
        paint.setShader(null);
        Paint.Style style = Paint.Style.FILL;
        paint.setStyle(style);
        paint.setColor(this.dark ? -9943265 : -11713482);
        canvas.save();
        canvas.translate(0.0f, 0.8f);
        canvas.drawPath(path, paint);
        canvas.restore();
        // Each array must have exactly as many colors as there are stops in the positions array
        // below (seven). LinearGradient rejects arrays of different lengths.
        int[] colors = this.dark ? new int[]{-5805559, -2909, -10933, -5759, -4884472, -1725404, -6594296} : new int[]{-6526953, -7014, -2514380, -1258384, -6921708, -2973380, -6987496};
        paint.setShader(new LinearGradient(3.0f, 0.0f, 25.0f, 30.0f, colors, new float[]{0.0f, 0.14f, 0.31f, 0.48f, 0.62f, 0.84f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-2011556591);
        paint.setStrokeWidth(0.4f);
        canvas.drawPath(path, paint);
        paint.setStyle(style);
    }

    /**
     * Every condition must hold: the "clubs" tab, no overlay yet, attached, animators enabled and
     * window focus. This is why it is tried both after attach and when focus returns.
     */
    public final void showMascotIfReady() {
        if ("clubs".equals(this.tab) && !this.dodoShown && this.isAttachedToWindow() && ValueAnimator.areAnimatorsEnabled() && this.hasWindowFocus()) {
            this.dodoShown = true;
            this.addView(new FloatLabelView(this.getContext(), "Dodo", new ViewRefreshTask(this, 1)), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.invalidate();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the task until after attachment finishes, and it runs on the UI thread.
        this.post(new ViewRefreshTask(this, 0));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removes the overlay and clears the flag, so the next attach can add the overlay again
        // and the bitmap is drawn meanwhile.
        removeAllViews();
        this.dodoShown = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // X and Y are scaled independently, so a non-square view stretches the icon.
        float scaleX = this.getWidth() / 30.0f;
        this.canvas = canvas;
        this.canvas.save();
        // Icons are drawn in a 30x30 space.
        this.canvas.scale(scaleX, this.getHeight() / 30.0f);
        int icon;
        switch (this.tab) {
            case "chat":
                icon = 0;
                break;
            case "chart":
                icon = 1;
                break;
            case "clubs":
                icon = 2;
                break;
            case "world":
                icon = 3;
                break;
            case "members":
                icon = 4;
                break;
            case "transfer":
                icon = 5;
                break;
            case "settings":
                icon = 6;
                break;
            case "backpack":
                icon = 7;
                break;
            // Any unlisted tab name falls through to the default person drawing.
            default:
                icon = -1;
                break;
        }
        switch (icon) {
            case 0:
                this.fillPath(roundRectPath(2.0f, 4.0f, 26.0f, 19.0f, 4.0f));
                Path path = new Path();
                path.moveTo(7.0f, 21.0f);
                path.lineTo(7.0f, 28.0f);
                path.lineTo(15.0f, 21.0f);
                path.close();
                this.fillPath(path);
                // The int values widen to float. The dots are drawn plainly in a dark fill, with
                // no shadow or gradient.
                for (float x : new int[]{9, 15, 21}) {
                    Path dot = circlePath(x, 13.0f, 1.4f);
                    this.paint.setShader(null);
                    this.paint.setColor(-15067887);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.canvas.drawPath(dot, this.paint);
                }
                break;
            case 1:
                this.fillPath(roundRectPath(2.0f, 17.0f, 6.0f, 11.0f, 1.5f));
                this.fillPath(roundRectPath(12.0f, 10.0f, 6.0f, 18.0f, 1.5f));
                this.fillPath(roundRectPath(22.0f, 3.0f, 6.0f, 25.0f, 1.5f));
                break;
            case 2:
                if (!this.dodoShown) {
                    this.paint.setShader(null);
                    // The paint is shared and keeps whatever color alpha earlier shapes set.
                    // Forcing full opacity stops drawBitmap from inheriting that alpha.
                    this.paint.setAlpha(255);
                    this.paint.setFilterBitmap(true);
                    // The null source rect uses the whole bitmap, scaled into the full 30x30 icon
                    // area.
                    this.canvas.drawBitmap(brandBitmap, null, new RectF(0.0f, 0.0f, 30.0f, 30.0f), this.paint);
                    break;
                }
                break;
            case 3:
                // Globe shape: a filled disc, then a stroked narrow oval and a stroked equator
                // line.
                fillPath(circlePath( 15f, 15f, 13f));
                Path oval = new Path();
                oval.addOval(new RectF(9f, 2f, 21f, 28f), Path.Direction.CW);
                strokePath(oval, 1.6f);
                Path equator = new Path();
                equator.moveTo(2f, 15f);
                equator.lineTo(28f, 15f);
                strokePath(equator, 1.6f);
                break;
            case 4:
                this.fillPath(circlePath(9.0f, 8.0f, 4.0f));
                this.fillPath(circlePath(22.0f, 9.0f, 3.5f));
                this.fillPath(shirtPath(1.0f, 14.0f, 16.0f, 13.0f));
                // Second, smaller figure: shirtPath(17, 15, 12, 12) spans x 17 to 29, peaks at
                // (23, 15) and ends at y 27.
                this.fillPath(shirtPath(17.0f, 15.0f, 12.0f, 12.0f));
                break;
            case 5:
                this.fillPath(roundRectPath(2.0f, 4.0f, 13.0f, 19.0f, 3.0f));
                Path lines = new Path();
                // All three rows share one path, so a single strokePath call draws them with one
                // shadow pass.
                for (float y: new float[]{9f, 14f, 19f}) {
                    lines.moveTo(2f, y);
                    lines.lineTo(15f, y);
                }
                this.strokePath(lines, 1.3f);
                this.fillPath(roundRectPath(16.0f, 20.0f, 12.0f, 6.0f, 3.0f));
                this.fillPath(roundRectPath(17.0f, 7.0f, 7.0f, 4.0f, 1.0f));
                Path arrow = new Path();
                arrow.moveTo(23.0f, 3.0f);
                arrow.lineTo(30.0f, 9.0f);
                // The triangle's tip is at (30, 9), on the icon's right edge.
                arrow.lineTo(23.0f, 15.0f);
                arrow.close();
                this.fillPath(arrow);
                break;
            case 6:
                Path gear = new Path();
                // 32 points alternating in pairs between outer and inner radius form the teeth.
                for( int i=0;i<32;i++){
                    // Each step is pi/16 radians, starting from straight up. i%4<2 puts points 0
                    // and 1 on the outer radius and 2 and 3 on the inner radius, repeating, which
                    // gives 8 teeth.
                    double angle=Math.PI*i/16.0-Math.PI/2;float r=(i%4<2)?13.5f:10.5f;
                    float x=15f+(float)Math.cos(angle)*r, y=15f+(float)Math.sin(angle)*r;
                    if(i==0) gear.moveTo(x,y); else gear.lineTo(x,y);
                }
                gear.close();
                this.fillPath(gear);
                // The hub is drawn as a plain dark fill over the gear, without fillPath's shadow
                // or gradient.
                Path hub = circlePath(15.0f, 15.0f, 5.0f);
                this.paint.setShader(null);
                this.paint.setColor(-15067887);
                this.paint.setStyle(Paint.Style.FILL);
                this.canvas.drawPath(hub, this.paint);
                break;
            case 7:
                // The strap is drawn before the body so the body fill, whose top is at y 7, covers
                // the strap ends at y 8.
                Path strap=new Path();strap.moveTo(10,8);strap.lineTo(10,6);strap.cubicTo(10,1,20,1,20,6);strap.lineTo(20,8);
                strokePath(strap,2.4f);// strap
                this.fillPath(roundRectPath(4.0f, 7.0f, 22.0f, 21.0f, 5.0f)); // body
                this.fillPath(roundRectPath(9.0f, 17.0f, 12.0f, 9.0f, 2.0f)); // pocket
                Path zip = new Path();
                zip.moveTo(9f, 13f);
                zip.lineTo(21f, 13f);
                strokePath(zip, 1.1f); // zip
                break;
            default:
                // A single head and body.
                this.fillPath(circlePath(15.0f, 8.0f, 5.0f));
                this.fillPath(shirtPath(6.0f, 16.0f, 18.0f, 12.0f));
                break;
        }
        this.canvas.restore();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus triggers a refresh. Losing focus does nothing here.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.post(new ViewRefreshTask(this, 0));
        }
    }
}
