/*
 * On every inset pass, pads the container by 16dp on the left and right and by 20dp plus the
 * system window inset on the top and bottom. For example, a 24px status bar makes the top padding
 * 24px plus 20dp. Left and right ignore system insets, and the insets are returned unchanged.
 */
package app.club;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public final class InsetsPaddingListener2 implements View.OnApplyWindowInsetsListener {
    public final FrameLayout container;
    public final Activity activity;

    public InsetsPaddingListener2(FrameLayout container, Activity activity) {
        this.container = container;
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        container.setPadding(UiBuilder.dp(activity, 16.0f),
                windowInsets.getSystemWindowInsetTop() + UiBuilder.dp(activity, 20.0f),
                UiBuilder.dp(activity, 16.0f),
                windowInsets.getSystemWindowInsetBottom() + UiBuilder.dp(activity, 20.0f));
        return windowInsets;
    }
}
