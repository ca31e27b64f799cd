/*
 * When the view is attached, queues a TaskRunnable for the container on its message queue; when it
 * is detached, clears everything drawn on the container's overlay.
 */
package app.club;

import android.view.View;
import android.widget.LinearLayout;

public final class OverlayAttachListener implements View.OnAttachStateChangeListener {
	public final EconomyScreen owner;
    public final LinearLayout container;

    public OverlayAttachListener(EconomyScreen owner, LinearLayout container) {
        this.owner = owner;
        this.container = container;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        container.post(new TaskRunnable(this, 2, container));
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        container.getOverlay().clear();
    }
}
