/*
 * Bundles a club's activity, API client and club ID for dialogs and replies that need them later.
 * It gives them two helpers: a liveness check for late replies and a factory for styled text
 * inputs.
 */
package app.dispatch;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import app.club.ApiClient;
import app.club.UiBuilder;

import com.galronor.app.MainActivity;

/**
 * A club's activity, API client and ID for dialogs that outlive one screen pass (built with kind
 * 10): moderation, personal notices.
 */
public final class ClubSession {
    public final int kind;
    public final MainActivity activity;
    public final ApiClient api;
    public final String clubId;

    public ClubSession(MainActivity activity, ApiClient api, String clubId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.api = api;
        this.clubId = clubId;
    }

    /** Replies arriving after the activity is finishing or destroyed must not touch its views. */
    public final boolean isActive() {
        // Both checks are needed: isFinishing covers an activity being closed, and isDestroyed one
        // already torn down.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** A text field in the club dialogs' style, limited to maxLength characters. */
    public final EditText createTextInput(String hint, int maxLength, boolean multiLine) {
        EditText input = new EditText(activity);
        input.setTextColor(-13228774);
        input.setHint(hint);
        input.setContentDescription(hint);
        // setFilters replaces any existing input filters with this single length limit, so typed
        // or pasted text beyond maxLength is cut off.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (multiLine) {
            // The multi-line flag lets Enter insert a line break, and the field opens three lines
            // tall.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setMinLines(3);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // setSingleLine keeps the text on one scrolling line.
            input.setSingleLine(true);
        }
        input.setBackground(UiBuilder.roundedBackground(-1, -3293272, 10, activity));
        input.setPadding(UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 14));
        return input;
    }
}
