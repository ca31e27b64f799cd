/*
 * Swaps two inputs when a visibility option is picked: position 2 shows the spinner and removes
 * the text field from layout, and any other position does the reverse. Clearing the selection
 * changes nothing.
 */
package app.club;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

public final class VisibilityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final EditText textInput;
    public final Spinner spinnerSelector;

    public VisibilityItemSelectedListener(final EditText textInput, final Spinner spinnerSelector) {
        this.textInput = textInput;
        this.spinnerSelector = spinnerSelector;
    }

    @Override
    public final void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        this.textInput.setVisibility((position == 2) ? View.GONE : View.VISIBLE);
        this.spinnerSelector.setVisibility((position == 2) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onNothingSelected(final AdapterView adapterView) {
    }
}
