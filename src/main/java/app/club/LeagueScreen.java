/*
 * Runs league dialogs for one club. Jackpot and league loads go through api.fetch with a
 * ClubDialogCallback that carries a fresh requestId and a mode tag. Signed actions go through
 * submit, which refuses while busy is set. The class also shows the weekly settlement report and
 * the create or join dialog, whose confirm listener calls back into this screen. buildParams adds
 * the club id to outgoing parameters.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch.ActionDispatcher;

public final class LeagueScreen {
    public final Activity activity;
    public final ApiClient api;
    public final JSONObject club;
    public final Runnable onDone;
    public Dialog dialog;
    /**
     * Set by submit before a request is sent; while true, further submit calls do nothing.
     */
    public boolean busy;
    /**
     * Incremented by each load, and the new value is handed to that load's callback.
     */
    public int requestId;

    public LeagueScreen(Activity activity, ApiClient api, JSONObject club, Runnable onDone) {
        this.activity = activity;
        this.api = api;
        this.club = club;
        this.onDone = onDone;
    }

    /**
     * The double is truncated to whole milliseconds; a missing value from optDouble is NaN, and
     * (long) NaN is 0, which formats as the epoch date.
     */
    public static String formatDate(double milliseconds) {
        return DateFormat.getDateInstance(DateFormat.SHORT, new Locale("pt", "BR"))
                .format(new Date((long) milliseconds));
    }

    /**
     * clubID is put after the given pairs, so it replaces any clubID passed in; a failing put is
     * swallowed and the rest is still returned.
     */
    public final JSONObject buildParams(Object... params) {
        JSONObject values = ApiClient.jsonOf(params);
        try {
            values.put("clubID", club.optString("id"));
        } catch (Exception ignored) {
        }
        return values;
    }

    public final void showSettlement(JSONObject report) {
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
        // The header shows the start date, then the end date and the hand count.
        UiBuilder.addWithTopMargin(content, UiBuilder.buildGuideHeader(activity, "FECHAMENTO SEMANAL",
                formatDate(report.optDouble("start")),
                "At\u00e9 " + formatDate(report.optDouble("end")) + " \u00b7 "
                        + report.optInt("hands") + " m\u00e3os"), 0);
        UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity,
                "Resumo da energia j\u00e1 movimentada nas partidas. "
                        + "Este relat\u00f3rio n\u00e3o cria outra cobran\u00e7a nem altera saldos.",
                14, false), 18);
        JSONArray rows = report.optJSONArray("rows");
        // With no "rows" array the dialog shows only the header and the note.
        if (rows != null) for (int offset = 0; offset < rows.length(); offset++) {
            JSONObject row = rows.optJSONObject(offset);
            // Entries that are not JSON objects are skipped. Rows get a null action, so they have
            // no action attached.
            if (row != null) addRow(content, row.optString("name"),
                    "Entradas: " + UiBuilder.formatAmount(row.optLong("incoming"))
                            + " · saídas: " + UiBuilder.formatAmount(row.optLong("outgoing"))
                            + "\nTaxas: " + UiBuilder.formatAmount(row.optLong("rake"))
                            + " · resultado: " + UiBuilder.formatSignedAmount(row.optLong("net"))
                            + " energia", null);
        }
        UiBuilder.showContentDialog(activity, "Fechamento da liga", content, true);
    }

    // Sends a signed request; ignored while another one is still in flight.
    public final void submit(String path, JSONObject params, Runnable onSuccess) {
        if (busy) {
            return;
        }
        // Set before sending, so a second tap during the call returns at the check above.
        busy = true;
        ActionDispatcher dispatcher = new ActionDispatcher(this, 13, onSuccess);
        api.sendSigned(path, params, dispatcher);
    }

    public final void loadJackpot() {
        // Pre-increment: the callback receives the new value, not the old one.
        int token = ++requestId;
        // The club id is appended to the query string as is.
        String path = "/jackpot?clubID=" + club.optString("id");
        ClubDialogCallback callback = new ClubDialogCallback(this, token, 0);
        api.fetch(path, callback);
    }

    public final void loadLeagues() {
        int token = ++requestId;
        String path = "/leagues?clubID=" + club.optString("id");
        ClubDialogCallback callback = new ClubDialogCallback(this, token, 1);
        api.fetch(path, callback);
    }

    /**
     * Creating asks for a league name as text; joining asks for a numeric league code. The click
     * listener is attached after the dialog is shown because it needs the dialog instance.
     */
    public final void showLeagueDialog(boolean creating) {
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
        EditText input = createField(creating ? "Nome da liga" : "Código da liga",
                !creating);
        UiBuilder.addWithTopMargin(content, input, 0);
        View confirm = UiBuilder.makeButton(activity,
                creating ? "Criar liga" : "Pedir entrada", true);
        UiBuilder.addWithTopMargin(content, confirm, 18);
        Dialog modal = UiBuilder.showContentDialog(activity,
                creating ? "Criar liga" : "Usar convite", content, true);
        confirm.setOnClickListener(new ConfirmClickListener(this, input, creating, modal, 2));
    }

    public final void addRow(LinearLayout parent, String title, String description, Runnable action) {
        UiBuilder.addWithTopMargin(parent, UiBuilder.buildActionRow(activity, title, description, action), 8);
    }

    public final void showMessage(String message) {
        UiBuilder.showInfoDialog(activity, "Galronor", message);
    }

    public final EditText createField(String hint, boolean numeric) {
        EditText input = new EditText(activity);
        input.setTextColor(0xFF36251A);
        input.setSingleLine();
        input.setHint(hint);
        // Numeric fields also allow a decimal point; text fields keep the default input type.
        if (numeric) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return input;
    }
}
