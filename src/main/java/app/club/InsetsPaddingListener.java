package app.club;

import android.view.View;
import android.view.WindowInsets;

import com.galronor.app.MainActivity;

/**
 * Mode 1 delegates to MainActivity. All other modes pad only top and bottom with the system
 * insets, zero the sides, and return the insets unconsumed.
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
                return MainActivity.applyWindowInsets(view, windowInsets);
            default:
                view.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
                return windowInsets;
        }
    }
}
