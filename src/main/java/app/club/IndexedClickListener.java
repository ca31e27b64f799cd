/*
 * A click listener that stores an integer kind and branches on it when clicked.
 */
package app.club;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;

    public IndexedClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    private final void handleClick(View view) {
    }

}
