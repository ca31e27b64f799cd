/*
 * Stand-in for the Rive Android runtime's RiveAnimationView (app.rive:rive-android, an AAR with a
 * native renderer that no registry here serves). It plays nothing from the .riv file: it checks that
 * the resource exists, then draws a plain placeholder for the effect, a ring that grows from the
 * centre and fades out, once, over the length of a short burst, and stays blank afterwards, as a
 * finished ONESHOT animation does. Only the members the app calls are here.
 */
package app.rive.runtime.kotlin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.rive.runtime.kotlin.core.Alignment;
import app.rive.runtime.kotlin.core.Fit;
import app.rive.runtime.kotlin.core.Loop;

import java.io.IOException;
import java.io.InputStream;

public class RiveAnimationView extends View {
    private static final long BURST_MILLIS = 800L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private Fit fit = Fit.CONTAIN;
    // 1 means ended: nothing is drawn.
    private float progress = 1f;

    public RiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffe8c889);
    }

    public void setRiveResource(int resId, String artboardName, String animationName, String stateMachineName,
            boolean autoplay, boolean autoBind, Fit fit, Alignment alignment, Loop loop) {
        // Like the runtime, a missing resource fails here (Resources.NotFoundException).
        try (InputStream riv = getResources().openRawResource(resId)) {
            // Only the first byte is read, so an empty or malformed .riv passes here, where the
            // runtime would fail to import it.
            riv.read();
        } catch (IOException unreadable) {
            throw new IllegalStateException("Unreadable Rive file " + resId, unreadable);
        }
        // Only fit and autoplay are used; the names, alignment, loop and autoBind are ignored.
        this.fit = fit;
        if (autoplay) play();
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    private void play() {
        if (animator != null) animator.cancel();
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(BURST_MILLIS);
        animator.addUpdateListener(update -> {
            progress = (float) update.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 1f) return;
        // FILL uses the whole view; CONTAIN the largest centred square.
        float width = getWidth();
        float height = getHeight();
        float reach = fit == Fit.FILL ? Math.max(width, height) / 2f : Math.min(width, height) / 2f;
        paint.setStrokeWidth(Math.max(2f, reach * 0.08f * (1f - progress)));
        paint.setAlpha((int) (255 * (1f - progress)));
        canvas.drawCircle(width / 2f, height / 2f, reach * progress, paint);
    }
}
