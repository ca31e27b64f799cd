package app.club;

import android.view.View;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final JSONObject data;

    public MainActivityClickListener(MainActivity activity, JSONObject data, int action) {
        this.action = action;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // Only action 0 goes to the primary handler. Every other value, not just 1, goes to the
        // secondary one.
        switch (action) {
            case 0:
                MainActivity.onItemPrimaryClick(activity, data, view);
                break;
            default:
                MainActivity.onItemSecondaryClick(activity, data, view);
                break;
        }

    }

}
