package app.club;

import com.galronor.app.MainActivity;

/**
 * Passes a posted action index to a MainActivity entry point. Index 8 is the only one that calls
 * an instance method, showSettings. Any index above 19, and any negative one, falls through to
 * postedAction20. Adding a case therefore changes nothing for other indexes, but a typo in the
 * index silently runs postedAction20.
 */
public final class MainActivityRunnable2 implements Runnable {
    public final int action;
    public final MainActivity activity;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                MainActivity.postedAction0(this.activity);
                return;
            case 1:
                MainActivity.postedAction1(this.activity);
                return;
            case 2:
                MainActivity.postedAction2(this.activity);
                return;
            case 3:
                MainActivity.postedAction3(this.activity);
                return;
            case 4:
                MainActivity.postedAction4(this.activity);
                return;
            case 5:
                MainActivity.postedAction5(this.activity);
                return;
            case 6:
                MainActivity.postedAction6(this.activity);
                return;
            case 7:
                MainActivity.postedAction7(this.activity);
                return;
            case 8:
                this.activity.showSettings();
                return;
            case 9:
                MainActivity.postedAction9(this.activity);
                return;
            case 10:
                MainActivity.postedAction10(this.activity);
                return;
            case 11:
                MainActivity.postedAction11(this.activity);
                return;
            case 12:
                MainActivity.postedAction12(this.activity);
                return;
            case 13:
                MainActivity.postedAction13(this.activity);
                return;
            case 14:
                MainActivity.postedAction14(this.activity);
                return;
            case 15:
                MainActivity.postedAction15(this.activity);
                return;
            case 16:
                MainActivity.postedAction16(this.activity);
                return;
            case 17:
                MainActivity.postedAction17(this.activity);
                return;
            case 18:
                MainActivity.postedAction18(this.activity);
                return;
            case 19:
                MainActivity.postedAction19(this.activity);
                return;
            default:
                MainActivity.postedAction20(this.activity);
                return;
        }
    }

    public MainActivityRunnable2(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }
}
