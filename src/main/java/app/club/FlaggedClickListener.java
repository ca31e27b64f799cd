/*
 * Click listener with two constructors. The MainActivity one sets kind 0 and shows login with the
 * flag inverted. The RewardsTask one sets kind 1 and runs the task only when the flag is true.
 */
package app.club;

import android.view.View;

import com.galronor.app.MainActivity;

public final class FlaggedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final boolean enabled;

    public FlaggedClickListener(MainActivity target, boolean enabled) {
        kind = 0;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).showLogin(!this.enabled);
                return;
            default:
                // When enabled is false, the click is ignored.
                if (this.enabled) ((RewardsTask) this.target).run(); return;
        }
    }

    public FlaggedClickListener(boolean enabled, RewardsTask target) {
        kind = 1;
        this.enabled = enabled;
        this.target = target;
    }
}
