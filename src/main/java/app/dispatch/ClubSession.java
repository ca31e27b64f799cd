package app.dispatch;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import app.club.UiBuilder;

/**
 * A club's activity, API client and ID for dialogs that outlive one screen pass (built with kind
 * 10): moderation, personal notices. The fields are read as Object and cast by the users.
 */
public final class ClubSession {
    public final int kind;
    public final Object activity;
    public final Object api;
    public final Object clubId;

    public ClubSession(Object activity, Object api, Object clubId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.api = api;
        this.clubId = clubId;
    }

    /** Replies arriving after the activity is finishing or destroyed must not touch its views. */
    public final boolean isActive() {
        Activity host = (Activity) activity;
        return !host.isFinishing() && !host.isDestroyed();
    }

    /** A text field in the club dialogs' style, limited to maxLength characters. */
    public final EditText createTextInput(String hint, int maxLength, boolean multiLine) {
        Activity host = (Activity) activity;
        EditText input = new EditText(host);
        input.setTextColor(-13228774);
        input.setHint(hint);
        input.setContentDescription(hint);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (multiLine) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setMinLines(3);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setSingleLine(true);
        }
        input.setBackground(UiBuilder.roundedBackground(-1, -3293272, 10, host));
        input.setPadding(UiBuilder.dp(host, 14), UiBuilder.dp(host, 14), UiBuilder.dp(host, 14), UiBuilder.dp(host, 14));
        return input;
    }
}
