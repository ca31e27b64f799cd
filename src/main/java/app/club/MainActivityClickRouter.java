package app.club;

import android.view.View;

import com.galronor.app.MainActivity;

/**
 * Routes a click to one of MainActivity's handlers by action, so one listener class serves many
 * views.
 */
public final class MainActivityClickRouter implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityClickRouter(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Actions 0–17 map to handleClick0 through handleClick17. Any other value, negative
        // included, goes to handleDefaultClick. Callers pass these numbers, so renumbering a case
        // changes which handler runs for them.
        switch (action) {
            case 0: {
                MainActivity.handleClick0(activity, view);
                break;
            }
            case 1: {
                MainActivity.handleClick1(activity, view);
                break;
            }
            case 2: {
                MainActivity.handleClick2(activity, view);
                break;
            }
            case 3: {
                MainActivity.handleClick3(activity, view);
                break;
            }
            case 4: {
                MainActivity.handleClick4(activity, view);
                break;
            }
            case 5: {
                MainActivity.handleClick5(activity, view);
                break;
            }
            case 6: {
                MainActivity.handleClick6(activity, view);
                break;
            }
            case 7: {
                MainActivity.handleClick7(activity, view);
                break;
            }
            case 8: {
                MainActivity.handleClick8(activity, view);
                break;
            }
            case 9: {
                MainActivity.handleClick9(activity, view);
                break;
            }
            case 10: {
                MainActivity.handleClick10(activity, view);
                break;
            }
            case 11: {
                MainActivity.handleClick11(activity, view);
                break;
            }
            case 12: {
                MainActivity.handleClick12(activity, view);
                break;
            }
            case 13: {
                MainActivity.handleClick13(activity, view);
                break;
            }
            case 14: {
                MainActivity.handleClick14(activity, view);
                break;
            }
            case 15: {
                MainActivity.handleClick15(activity, view);
                break;
            }
            case 16: {
                MainActivity.handleClick16(activity, view);
                break;
            }
            case 17: {
                MainActivity.handleClick17(activity, view);
                break;
            }
            default: {
                MainActivity.handleDefaultClick(activity, view);
                break;
            }
        }
    }
}
