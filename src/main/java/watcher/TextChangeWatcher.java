/*
 * Reacts to the final text of a field after each edit; kind picks whether target is a ClubScreen
 * whose query is refreshed, or a Runnable that is simply run.
 */
package watcher;

import android.text.Editable;
import android.text.TextWatcher;

import app.club.ClubScreen;

/**
 * Follows a text field, chosen by kind: 1 filters the club's member list by the typed text, 2 runs
 * the distribution dialog's totals again on every change of the amount.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public TextChangeWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // Every kind other than 1 takes the default branch, so target must then be a Runnable or
        // the cast throws ClassCastException.
        switch (this.kind) {
            case 1: {
                ClubScreen screen = (ClubScreen) this.target;
                // The query is stored before renderMembers runs, so the list is filtered by the
                // text just typed rather than the previous one.
                screen.query = text.toString();
                screen.renderMembers();
                return;
            }
            default:
                ((Runnable) this.target).run();
                return;
        }
    }

    /**
     * Left empty because only the completed text matters; afterTextChanged covers every edit.
     */
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
