/*
 * A non-clickable text badge that shows a running signed total. Each `addAmount` call adds to the
 * total, restyles the badge by its sign, and cancels any pending fade so the badge is shown fully
 * again.
 */
package app.club;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

public final class BalanceBadge extends TextView {
    /**
     * Starts at 0, so the constructor's amount becomes the first total.
     */
    public long total;
    public final FadeOutRunnable resetRunnable = new FadeOutRunnable(this, 1);

    public BalanceBadge(Context context, long amount) {
        super(context);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        setTextSize(14);
        setSingleLine(true);
        setIncludeFontPadding(false);
        setPadding(UiBuilder.dp(context, 9), UiBuilder.dp(context, 5), UiBuilder.dp(context, 9), UiBuilder.dp(context, 5));
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        addAmount(amount);
    }

    public void addAmount(long amount) {
        total += amount;
        // A negative total takes one color, while zero or positive takes another. The same color
        // is used for the text and passed to the background.
        int color = total < 0 ? 0xFFFFAD72 : 0xFFD7FF73;
        setTextColor(color);
        setText(UiBuilder.formatSignedAmount(total));
        setBackground(UiBuilder.roundedBackground(0xF530261E, color, 14, getContext()));
        // Removing the queued `resetRunnable`, cancelling the animation and resetting alpha and
        // translation undo any fade that was under way.
        removeCallbacks(resetRunnable);
        animate().cancel();
        setAlpha(1f);
        setTranslationY(0f);
    }

    @Override public void onDetachedFromWindow() {
        // Stops the runnable from firing on a view that is no longer attached.
        removeCallbacks(resetRunnable);
        animate().cancel();
        super.onDetachedFromWindow();
    }
}
