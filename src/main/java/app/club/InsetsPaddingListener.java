package app.club;

import android.view.View;
import android.view.WindowInsets;


/**
 * Every mode, 1 as MainActivity's screens do, pads only top and bottom with the system insets,
 * zeroes the sides, and returns the insets unconsumed.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final int mode;

    public InsetsPaddingListener(int mode) { this.mode = mode; }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (this.mode) {
            case 0:
                view.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
                return windowInsets;
            case 1:
            default:
                view.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
                return windowInsets;
        }
    }
}
