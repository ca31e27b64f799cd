/*
 * On each layout change of the watched view, sets the sheet height to the container height minus
 * 66dp, but never below 160dp.
 */
package app.club;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class SheetHeightListener implements View.OnLayoutChangeListener {
    public final Activity activity;
    public final FrameLayout container;
    public final LinearLayout sheet;

    public SheetHeightListener(Activity activity, FrameLayout container, LinearLayout sheet) {
        this.activity = activity;
        this.container = container;
        this.sheet = sheet;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Example at density 2: an 800px container gives max(320, 668) = 668, and a 300px
        // container gives max(320, 168) = 320.
        int target = Math.max(UiBuilder.dp(activity, 160.0F), this.container.getHeight() - UiBuilder.dp(this.activity, 66.0F));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.sheet.getLayoutParams();
        // Reassigning only on a change avoids requesting a new layout on every pass.
        if (params.height != target) {
            params.height = target;
            this.sheet.setLayoutParams(params);
        }

    }

}
