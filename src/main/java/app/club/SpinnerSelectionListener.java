/*
 * Rebuilds the badge's appearance from both spinners whenever a selection changes. It maps the
 * finish position to finishIds and the accent position to a fixed list of colors.
 */
package app.club;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.json.JSONObject;

/**
 * Aplica o acabamento e a cor de destaque escolhidos nos seletores.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final String[] finishIds;
    public final Spinner finishSpinner;
    public final Spinner accentSpinner;
    public final CardBadgeView badgeView;

    public SpinnerSelectionListener(String[] finishIds, Spinner finishSpinner, Spinner accentSpinner, CardBadgeView badgeView) {
        this.finishIds = finishIds;
        this.finishSpinner = finishSpinner;
        this.accentSpinner = accentSpinner;
        this.badgeView = badgeView;
    }

    /**
     * The event's position is ignored and both spinners are read, so one listener can serve both.
     * For example, finish position 0 and accent position 1 send finishIds[0] with accentHex
     * #60BCFF.
     */
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The accent spinner's entries must follow this order and number at most six.
        String[] colors = new String[]{"#F6C85F", "#60BCFF", "#59E8BD", "#BF91FF", "#FF738D", "#C9F0FF"};
        JSONObject appearance = ApiClient.jsonOf("finish",
                finishIds[finishSpinner.getSelectedItemPosition()],
                "accentHex", colors[accentSpinner.getSelectedItemPosition()]);
        badgeView.applyAppearance(appearance);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {}
}
