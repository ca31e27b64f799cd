/*
 * Places a label over a RewardBurstView: it centres the label horizontally at the given fraction
 * of the view's width and sets its top to 42 dp. Example: fraction 0.5 on a 300 px view with a 60
 * px label gives x 120.
 */
package app.club;

import android.widget.TextView;

public final class TextPositionRunnable implements Runnable {
    public final RewardBurstView burstView;
    public final TextView label;
    public final float fraction;

    public TextPositionRunnable(RewardBurstView burstView, TextView label, float fraction) {
        this.burstView = burstView;
        this.label = label;
        this.fraction = fraction;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TextView textView = this.label;
        textView.setX((this.burstView.getWidth() * this.fraction) - (textView.getWidth() / 2.0f));
        textView.setY(UiBuilder.dp(this.burstView.activity, 42.0f));
    }
}
